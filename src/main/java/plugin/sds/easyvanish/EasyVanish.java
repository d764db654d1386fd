/*
 * Plugin entry point: on enable it creates the two static vanish lists and both file-backed
 * configs, then registers Events as a listener and Commands as the executor for each name in
 * Commands.CMDS. The lists and configs are shared state that Commands and Events read and change
 * through this instance. If versionChecker is enabled, it then fetches the latest published
 * version on a background task and compares it with the version in the plugin description.
 */
package plugin.sds.easyvanish;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Consumer;

import plugin.sds.easyvanish.util.FileConfig;

public class EasyVanish extends JavaPlugin {
	
	/**
	 * Static lists of the players currently vanished in each mode. Commands and Events both change
	 * them, and they hold Player objects only while those players are online, because Events
	 * removes a player on quit.
	 */
	public static List<Player> easy_vanished,
							   total_vanished;
	
	public Events events;
	public Commands commands;
	
	/**
	 * config holds the plugin settings, and default_vanished holds the per-UUID default vanish
	 * flags under defaultEasyVanished and defaultTotalVanished.
	 */
	public FileConfig config,
					  default_vanished;
	
	public static final String RESOURCE_ID = "76487";

	@Override
	public void onEnable() {
		registration();
		getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " EasyVanish enabled!");
		// registration runs first because this check reads config, which is created there.
		if (config.getConfig().getBoolean("versionChecker")) {
			getLatestVersion((String version) -> {
				String currentVersion = getDescription().getVersion();
				if (currentVersion.equals(version)) {
					getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.GREEN + " You have the latest version of EasyVanish! ("+currentVersion+") :D");
				} else {
					getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " There is an update available for EasyVanish! ("+version+") Your current version is: "+currentVersion+"! Download at: https://www.spigotmc.org/resources/easyvanish." + RESOURCE_ID + "/");
				}
			});
		}
	}
	
	private void registration() {
		
		// The lists and configs are created before Events and Commands because both read them
		// through this plugin instance.
		easy_vanished = new ArrayList<Player>();
		total_vanished = new ArrayList<Player>();
		
		config = new FileConfig(this, "", "config.yml", true, "configTemplate.yml");
		default_vanished = new FileConfig(this, "", "default_vanished.yml", true, "default_vanishedTemplate.yml");
		
		events = new Events(this);
		commands = new Commands(this);
		
		getServer().getPluginManager().registerEvents(events, this);
		
		for (String cmd : Commands.CMDS) {
			// getCommand returns null for a name the server does not know, so each entry in CMDS
			// must exist as a declared command.
			getCommand(cmd).setExecutor(commands);
		}
		
	}

	@Override
	public void onDisable() {}
	
	/**
	 * Runs on an asynchronous scheduler task, so the network request does not block the server
	 * thread. The consumer is also called on that task, and only when the response has a token.
	 */
	public void getLatestVersion(Consumer<String> consumer) {
		Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
			getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.YELLOW + " Checking for new updates..");
			try (InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + RESOURCE_ID).openStream(); Scanner scanner = new Scanner(inputStream)) {
				if (scanner.hasNext()) {
					// Only the first whitespace-separated token of the response is passed on as
					// the version string.
					consumer.accept(scanner.next());
				}
			} catch (IOException e) {
				// An unknown host gets its own message about the internet connection; any other
				// IOException prints a generic reason. Both print the stack trace.
				if (e instanceof UnknownHostException) {
					getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Cannot find new updates! Make sure to have a stable internet connection!");
					e.printStackTrace();
				} else {
					getServer().getConsoleSender().sendMessage(ChatColor.GRAY + "[" + ChatColor.YELLOW + "EasyVanish" + ChatColor.GRAY + "]" + ChatColor.RED + " Cannot find new updates! Reason: ");
					e.printStackTrace();
				}
			}
		});
	}

}
