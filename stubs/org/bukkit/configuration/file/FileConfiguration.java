/*
 * Stand-in for the Bukkit server API: settings kept in a file, addressed by dotted paths (a.b.c),
 * where each nested map is a section. Subclasses read and write the file's format.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration {
	
	protected Map<String, Object> map = new LinkedHashMap<>();
	
	/**
	 * Replaces the whole content with the file's.
	 */
	public void load(File file) throws IOException, InvalidConfigurationException {
		loadFromString(Files.readString(file.toPath()));
	}
	
	public void save(File file) throws IOException {
		Files.writeString(file.toPath(), saveToString());
	}
	
	public abstract void loadFromString(String contents) throws InvalidConfigurationException;
	
	public abstract String saveToString();
	
	/**
	 * The value at path, or null where there is none.
	 */
	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
	
	/**
	 * Sets the value at path, making the sections on the way that are missing.
	 */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}
	
	public boolean contains(String path) {
		return get(path) != null;
	}
	
	/**
	 * False where the value is missing or not a boolean.
	 */
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}
	
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	/**
	 * The nested map at path as a section, or null where the value is not one.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		if (!(get(path) instanceof Map<?, ?> section)) return null;
		return deep -> section.keySet().stream().map(String::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
	}
}
