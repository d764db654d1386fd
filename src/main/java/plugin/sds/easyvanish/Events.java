/*
 * Applies vanish rules to player events. On join it vanishes players whose UUID is flagged in
 * default_vanished, with total vanish taking priority over easy vanish. On quit it drops the
 * player from both lists. In both cases it then calls Commands.updateHidden so every viewer's
 * visibility matches the lists. Join and quit messages for vanished players are suppressed unless
 * defaultVanishLog is set, and item drops are cancelled for vanished players when
 * allowItemInteraction is false.
 */
package plugin.sds.easyvanish;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Events implements Listener {
	
	private EasyVanish plugin;
	public Events(EasyVanish plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		boolean defaultVanishLog = plugin.config.getConfig().getBoolean("defaultVanishLog");
		// Scans the UUID keys directly under defaultTotalVanished for one that matches the joining
		// player, and adds the player to total_vanished only if that key's value is true.
		for (String pUUID : plugin.default_vanished.getConfig().getConfigurationSection("defaultTotalVanished").getKeys(false)) {
			if (p.getUniqueId().toString().equals(pUUID)) {
				if ((Boolean) plugin.default_vanished.get("defaultTotalVanished."+pUUID)) {
					EasyVanish.total_vanished.add(p);
					if (!defaultVanishLog) e.setJoinMessage(null);
					p.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Vanished by default!" + ( !defaultVanishLog ? " (No join message was displayed ;) ) You can disable this in the config file." : " You can disable this in the config file." ));
				}
			}
		}
		// The easy default is checked only when the total default did not apply, so a player
		// flagged for both starts total-vanished only.
		if (!EasyVanish.total_vanished.contains(p)) {
			for (String pUUID : plugin.default_vanished.getConfig().getConfigurationSection("defaultEasyVanished").getKeys(false)) {
				if (p.getUniqueId().toString().equals(pUUID)) {
					if (plugin.default_vanished.getConfig().getBoolean("defaultEasyVanished."+pUUID)) {
						EasyVanish.easy_vanished.add(p);
						if (!defaultVanishLog) e.setJoinMessage(null);
						p.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Vanished by default!" + ( !defaultVanishLog ? " (No join message was displayed ;) ) You can disable this in the config file." : " You can disable this in the config file." ));
					}
				}
			}
		}
		
		// This runs for every join, so the newcomer is hidden from others and other vanished
		// players are hidden from the newcomer.
		plugin.commands.updateHidden();
	}
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		
		// Only a player who was vanished loses the quit message, and only when defaultVanishLog is
		// false.
		if (EasyVanish.easy_vanished.contains(p) || EasyVanish.total_vanished.contains(p)) {
			if (!plugin.config.getConfig().getBoolean("defaultVanishLog")) e.setQuitMessage(null);
		}
		// The player is removed from both lists, which keeps the lists limited to online players.
		EasyVanish.easy_vanished.remove(p);
		EasyVanish.total_vanished.remove(p);
		
		plugin.commands.updateHidden();
	}
	
	@EventHandler
	public void onItemDropped(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		
		// This cancels drops, while Commands turns off pickup, so with allowItemInteraction false
		// a vanished player can neither drop nor pick up items.
		if (EasyVanish.easy_vanished.contains(p) || EasyVanish.total_vanished.contains(p)) {
			if (!plugin.config.getConfig().getBoolean("allowItemInteraction")) {
				e.setCancelled(true);
			}
		}
	}

}
