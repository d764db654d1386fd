/*
 * Stand-in for the Bukkit server API: what a plug-in asks of its server.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	
	ConsoleCommandSender getConsoleSender();
	
	PluginManager getPluginManager();
	
	BukkitScheduler getScheduler();
	
	Collection<? extends Player> getOnlinePlayers();
	
	/**
	 * The online player with this name, ignoring case, or null.
	 */
	Player getPlayer(String name);
}
