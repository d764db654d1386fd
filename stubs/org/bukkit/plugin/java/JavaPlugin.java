/*
 * Stand-in for the Bukkit server API: the base of a plug-in's main class. The server that loads it
 * calls init before onEnable.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}
	
	public void onEnable() {}
	
	public void onDisable() {}
	
	public Server getServer() {
		return server;
	}
	
	public PluginDescriptionFile getDescription() {
		return description;
	}
	
	@Override
	public File getDataFolder() {
		return dataFolder;
	}
	
	@Override
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}
	
	/**
	 * The command of that name that plugin.yml declares, or null.
	 */
	public PluginCommand getCommand(String name) {
		Map<String, Object> declared = description.getCommands();
		return declared != null && declared.containsKey(name) ? commands.computeIfAbsent(name, PluginCommand::new) : null;
	}
}
