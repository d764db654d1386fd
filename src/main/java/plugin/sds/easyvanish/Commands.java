/*
 * Handles the easyvanish and totalvanish commands, toggling players in and out of the shared
 * static vanish lists on EasyVanish and then recomputing who can see whom. easyvanish also takes
 * flags that reload the config or toggle a per-player default stored in default_vanished, which
 * Events reads when that player joins. Every change to a list is followed by updateHidden, which
 * rebuilds visibility for all online players from the current lists. When vanishLog is set,
 * vanishing broadcasts the configured quit message and unvanishing broadcasts the join message, so
 * the change looks like the player leaving or arriving.
 */
package plugin.sds.easyvanish;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {
	
	public static final String EASY_VANISH = "easyvanish";
	public static final String TOTAL_VANISH = "totalvanish";
	/**
	 * EasyVanish binds this executor to each name in this array, so every entry must also be a
	 * command the server knows about.
	 */
	public static final String[] CMDS = new String[] { 
			EASY_VANISH, TOTAL_VANISH 
	};
	
	private EasyVanish plugin;
	public Commands(EasyVanish plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (cmd.getName().equalsIgnoreCase(EASY_VANISH)) {
			// A first argument that matches none of the flags is not rejected: it falls through
			// and is treated as the name of the player to vanish.
			if (args.length >= 1) {
				if (args[0].equalsIgnoreCase("-reloadConfig")) {
					if (sender.hasPermission("easyvanish.reloadconfig")) {
						sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Reloading config..");
						try {
							// On failure the stack trace goes to the console, the sender gets an
							// error and the early return skips the success message.
							plugin.config.reload();
						} catch (InvalidConfigurationException | IOException e) {
							e.printStackTrace();
							sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Couldn't reload the config! Check the logs for more info..");
							return true;
						}
						sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Reloaded the config succesfully!");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
					return true;
				} else if (args[0].equalsIgnoreCase("-defaultEasyVanish")) {
					if (sender.hasPermission("easyvanish.vanish")) {
						if (sender instanceof Player) {
							Player pSender = (Player) sender;
							
							// The stored flag is toggled: a missing key becomes true, a stored
							// true becomes false and a stored false becomes true. The key is
							// "defaultEasyVanished." followed by the player's UUID, which is the
							// same section Events scans on join.
							plugin.default_vanished.put("defaultEasyVanished."+pSender.getUniqueId(), plugin.default_vanished.getConfig().contains("defaultEasyVanished."+pSender.getUniqueId()) ? plugin.default_vanished.getConfig().getBoolean("defaultEasyVanished."+pSender.getUniqueId()) ? false : true : true);
							
							// The value is read back through getConfig after the put, so the
							// message shows the state that was just written.
							if (plugin.default_vanished.getConfig().getBoolean("defaultEasyVanished."+pSender.getUniqueId())) {
								sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Enabled default Easy Vanish!");
							} else {
								sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Disabled default Easy Vanish!");
							}
							
						} else {
							sender.sendMessage(ChatColor.RED + "You have to be a player to use this command!");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("-defaultTotalVanish")) {
					// Unlike the easy default, which checks the easyvanish.vanish node, the total
					// default is open only to ops.
					if (sender.isOp()) {
						if (sender instanceof Player) {
							Player pSender = (Player) sender;
							
							plugin.default_vanished.put("defaultTotalVanished."+pSender.getUniqueId(), plugin.default_vanished.getConfig().contains("defaultTotalVanished."+pSender.getUniqueId()) ? plugin.default_vanished.getConfig().getBoolean("defaultTotalVanished."+pSender.getUniqueId()) ? false : true : true);
							
							if (plugin.default_vanished.getConfig().getBoolean("defaultTotalVanished."+pSender.getUniqueId())) {
								sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Enabled default Total Vanish!");
							} else {
								sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Disabled default Total Vanish!");
							}
							
						} else {
							sender.sendMessage(ChatColor.RED + "You have to be a player to use this command!");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
					}
					return true;
				}
			}
			// Either the permission node or op status is enough to vanish yourself or another
			// player.
			if (sender.hasPermission("easyvanish.vanish") || sender.isOp()) {
				if (sender instanceof Player) {
					Player pSender = (Player) sender;
					
					Player toVanish = null;
					
					// With a name, the target is looked up among players on the server and the
					// command stops if nobody online matches; with no name, the sender toggles
					// themself.
					if (args.length >= 1) {
						String toVanishName = args[0];
						toVanish = plugin.getServer().getPlayer(toVanishName);
						if (toVanish == null || !toVanish.isOnline()) {
							sender.sendMessage(ChatColor.RED + "'" + ChatColor.YELLOW + toVanishName + ChatColor.RED + "' is not online!");
							return true;
						}
					} else {
						toVanish = pSender;
					}
					
					// Presence in easy_vanished is the vanish state itself, so the command toggles
					// it. updateHidden has to run after the list changes because it rebuilds
					// visibility from the lists.
					if (EasyVanish.easy_vanished.contains(toVanish)) {
						EasyVanish.easy_vanished.remove(toVanish);
						updateHidden();
						toVanish.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Unvanished!");
						if (pSender != toVanish) {
							pSender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Unvanished " + toVanish.getDisplayName() + "!");
						}
						// Unvanishing broadcasts the join message, the mirror of the quit message
						// sent on vanish.
						if (plugin.config.getConfig().getBoolean("vanishLog")) {
							showJoinMessage(toVanish);
						}
						// Item pickup is turned back on whenever a player unvanishes, whatever
						// allowItemInteraction says.
						toVanish.setCanPickupItems(true);
					} else {
						EasyVanish.easy_vanished.add(toVanish);
						updateHidden();
						toVanish.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Vanished!");
						if (pSender != toVanish) {
							pSender.sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Vanished " + toVanish.getDisplayName() + "!");
						}
						if (plugin.config.getConfig().getBoolean("vanishLog")) {
							showQuitMessage(toVanish);
						}
						// Pickup is blocked only when allowItemInteraction is false; Events
						// cancels item drops under the same setting.
						if (!plugin.config.getConfig().getBoolean("allowItemInteraction")) {
							toVanish.setCanPickupItems(false);
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You have to be a player to use this command!");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
			}
			return true;
		} else if (cmd.getName().equalsIgnoreCase(TOTAL_VANISH)) {
			// Total vanish uses op status alone, and the same toggle flow works on total_vanished
			// instead of easy_vanished.
			if (sender.isOp()) {
				if (sender instanceof Player) {
					Player pSender = (Player) sender;
					
					Player toVanish = null;
					
					if (args.length >= 1) {
						String toVanishName = args[0];
						toVanish = plugin.getServer().getPlayer(toVanishName);
						if (toVanish == null || !toVanish.isOnline()) {
							sender.sendMessage(ChatColor.RED + "'" + ChatColor.YELLOW + toVanishName + ChatColor.RED + "' is not online!");
							return true;
						}
					} else {
						toVanish = pSender;
					}
					
					if (EasyVanish.total_vanished.contains(toVanish)) {
						EasyVanish.total_vanished.remove(toVanish);
						updateHidden();
						toVanish.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Unvanished!");
						if (pSender != toVanish) {
							pSender.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Unvanished " + toVanish.getDisplayName() + "!");
						}
						if (plugin.config.getConfig().getBoolean("vanishLog")) {
							showJoinMessage(toVanish);
						}
						toVanish.setCanPickupItems(true);
					} else {
						EasyVanish.total_vanished.add(toVanish);
						updateHidden();
						toVanish.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Vanished!");
						if (pSender != toVanish) {
							pSender.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "TotalVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Vanished " + toVanish.getDisplayName() + "!");
						}
						if (plugin.config.getConfig().getBoolean("vanishLog")) {
							showQuitMessage(toVanish);
						}
						if (!plugin.config.getConfig().getBoolean("allowItemInteraction")) {
							toVanish.setCanPickupItems(false);
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You have to be a player to use this command!");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds visibility for every viewer p from nothing. A non-op viewer has all total-vanished
	 * players hidden, and also all easy-vanished players unless they hold easyvanish.vanish. Ops
	 * see everyone. For example, with A in easy_vanished, viewer B without the node loses sight of
	 * A, while viewer C with the node keeps it.
	 */
	public void updateHidden() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			for (Player p2 : Bukkit.getOnlinePlayers()) {
				// Every viewer first sees every player again, so someone just removed from a list
				// becomes visible; without this reset, earlier hides would stay in place.
				p.showPlayer(plugin, p2);
			}
			if (!p.isOp()) {
				for (Player tVanished : EasyVanish.total_vanished) {
					p.hidePlayer(plugin, tVanished);
				}
				if (!p.hasPermission("easyvanish.vanish")) {
					for (Player eVanished : EasyVanish.easy_vanished) {
						p.hidePlayer(plugin, eVanished);
					}
				} else {
					for (Player eVanished : EasyVanish.easy_vanished) {
						if (!EasyVanish.total_vanished.contains(eVanished)) {
							p.showPlayer(plugin, eVanished);
						}
					}
				}
			} else {
				for (Player online : Bukkit.getOnlinePlayers()) {
					p.showPlayer(plugin, online);
				}
			}
		}
	}
	
	/**
	 * Sends the configured quitMessage to every online player, with %player replaced by the
	 * display name and & colour codes turned into real colours.
	 */
	private void showQuitMessage(Player p) {
		String name = p.getDisplayName();
		String confMsg = plugin.config.getConfig().getString("quitMessage");
		confMsg = ChatColor.translateAlternateColorCodes('&', confMsg.replaceAll("%player", name));
		for (Player online : Bukkit.getOnlinePlayers()) {
			online.sendMessage(confMsg);
		}
	}
	
	/**
	 * Works like showQuitMessage but with joinMessage; it is used when a player unvanishes.
	 */
	private void showJoinMessage(Player p) {
		String name = p.getDisplayName();
		String confMsg = plugin.config.getConfig().getString("joinMessage");
		confMsg = ChatColor.translateAlternateColorCodes('&', confMsg.replaceAll("%player", name));
		for (Player online : Bukkit.getOnlinePlayers()) {
			online.sendMessage(confMsg);
		}
	}

}
