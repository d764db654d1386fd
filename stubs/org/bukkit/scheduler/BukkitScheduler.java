/*
 * Stand-in for the Bukkit server API: runs a plug-in's tasks.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	
	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
