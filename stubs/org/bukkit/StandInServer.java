/*
 * Stand-in for a Bukkit server, not the real one: it loads the plug-in that plugin.yml on the
 * classpath names, enables it with the data folder plugins/NAME under the given folder, then takes
 * one console line at a time (join, quit, drop, cmd, see, stop; see README) and prints what happens.
 * Players, their permissions and whom they see live only in memory.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	
	private final File folder;
	private final PrintStream out;
	/** Online players by lower-case name, in the order they joined. */
	private final Map<String, Person> players = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final Console console = new Console();
	public JavaPlugin plugin;
	
	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}
	
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}
	
	/**
	 * Reads plugin.yml, creates its main class, gives it this server, its description and data
	 * folder, becomes Bukkit's server and enables the plug-in.
	 */
	public void start() throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		// The plug-in's jar would lie in plugins/, so a server always has that folder.
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		plugin.init(this, description, new File(plugins, description.getName()));
		Bukkit.setServer(this);
		plugin.onEnable();
	}
	
	public void stop() {
		plugin.onDisable();
	}
	
	/**
	 * Runs one console line.
	 */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("see")) {
			for (Person p : players.values()) {
				String seen = players.values().stream().filter(q -> !p.hidden.contains(q)).map(q -> q.name).collect(Collectors.joining(", "));
				out.println(p.name + " sees " + seen + "; can pick up items: " + p.canPickupItems);
			}
			return;
		}
		if (words.length < 2) {
			out.println("Lines: join NAME [op] [PERMISSION...], quit NAME, drop NAME, cmd NAME|console COMMAND [ARGS...], see, stop");
			return;
		}
		if (words[0].equals("join")) {
			Person p = new Person(words[1]);
			for (String word : Arrays.copyOfRange(words, 2, words.length)) {
				if (word.equals("op")) p.op = true;
				else p.permissions.add(word);
			}
			players.put(p.name.toLowerCase(), p);
			broadcast(fire(new PlayerJoinEvent(p, p.name + " joined the game")).getJoinMessage(), null);
			return;
		}
		Sender sender = words[1].equals("console") ? console : players.get(words[1].toLowerCase());
		if (sender == null || sender == console && !words[0].equals("cmd")) {
			out.println(words[1] + " is not online");
		} else if (words[0].equals("quit")) {
			Person p = (Person) sender;
			broadcast(fire(new PlayerQuitEvent(p, p.name + " left the game")).getQuitMessage(), p);
			players.remove(p.name.toLowerCase());
			p.online = false;
		} else if (words[0].equals("drop")) {
			out.println(sender.name + (fire(new PlayerDropItemEvent((Person) sender)).isCancelled() ? "'s drop was cancelled" : " dropped an item"));
		} else if (words[0].equals("cmd")) {
			PluginCommand command = words.length > 2 ? plugin.getCommand(words[2]) : null;
			if (command == null) sender.sendMessage("Unknown command");
			else command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
		} else {
			out.println("Unknown line: " + line);
		}
	}
	
	/**
	 * Shows a message to every online player but the one left out, unless the message is null.
	 */
	private void broadcast(String message, Player leftOut) {
		if (message == null) return;
		for (Person p : players.values()) {
			if (p != leftOut) p.sendMessage(message);
		}
	}
	
	/**
	 * Hands the event to each @EventHandler method of the registered listeners that takes its type.
	 */
	private <T> T fire(T event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[] { event.getClass() })) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return event;
	}
	
	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}
	
	@Override
	public PluginManager getPluginManager() {
		return this;
	}
	
	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}
	
	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}
	
	@Override
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}
	
	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}
	
	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		new Thread(task).start();
		return new BukkitTask() {};
	}
	
	/**
	 * Prints each message it receives behind its name, without colour codes.
	 */
	private class Sender implements CommandSender {
		
		final String name;
		final Set<String> permissions = new HashSet<>();
		boolean op;
		
		Sender(String name) {
			this.name = name;
		}
		
		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message.replaceAll(ChatColor.COLOR_CHAR + ".", ""));
		}
		
		@Override
		public boolean hasPermission(String node) {
			return op || permissions.contains(node);
		}
		
		@Override
		public boolean isOp() {
			return op;
		}
	}
	
	/**
	 * The console: op, so it has every permission.
	 */
	private class Console extends Sender implements ConsoleCommandSender {
		
		Console() {
			super("console");
			op = true;
		}
	}
	
	private class Person extends Sender implements Player {
		
		/** The offline-mode UUID of the name, the same on every join. */
		final UUID uuid;
		final Set<Player> hidden = new HashSet<>();
		boolean online = true, canPickupItems = true;
		
		Person(String name) {
			super(name);
			uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}
		
		@Override
		public UUID getUniqueId() {
			return uuid;
		}
		
		@Override
		public String getDisplayName() {
			return name;
		}
		
		@Override
		public boolean isOnline() {
			return online;
		}
		
		@Override
		public void setCanPickupItems(boolean pickup) {
			canPickupItems = pickup;
		}
		
		@Override
		public void showPlayer(Plugin plugin, Player player) {
			hidden.remove(player);
		}
		
		/**
		 * A player is never hidden from themself.
		 */
		@Override
		public void hidePlayer(Plugin plugin, Player player) {
			if (player != this) hidden.add(player);
		}
	}
}
