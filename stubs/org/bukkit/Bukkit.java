/*
 * Stand-in for the Bukkit server API: static access to the one running server.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	
	private static Server server;
	
	private Bukkit() {}
	
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
	
	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
