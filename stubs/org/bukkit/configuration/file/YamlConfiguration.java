/*
 * Stand-in for the Bukkit server API: a configuration kept as YAML, read and written by SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	
	@Override
	@SuppressWarnings("unchecked")
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object data;
		try {
			data = new Yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException("Malformed YAML", e);
		}
		if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("The top of the YAML is not a map", null);
		map = new LinkedHashMap<>();
		if (data == null) return;
		// As a server's loader does, each top-level value goes through set; a section is put in whole.
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) data).entrySet()) {
			if (entry.getValue() instanceof Map) map.put(entry.getKey(), entry.getValue());
			else set(entry.getKey(), entry.getValue());
		}
	}
	
	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(map);
	}
}
