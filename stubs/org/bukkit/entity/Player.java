/*
 * Stand-in for the Bukkit server API: a player on the server.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender {
	
	UUID getUniqueId();
	
	String getDisplayName();
	
	boolean isOnline();
	
	void setCanPickupItems(boolean pickup);
	
	void showPlayer(Plugin plugin, Player player);
	
	void hidePlayer(Plugin plugin, Player player);
}
