/*
 * Stand-in for the Bukkit server API: a player drops an item; a cancelled drop does not happen.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
	
	private boolean cancelled;
	
	public PlayerDropItemEvent(Player player) {
		super(player);
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
