/*
 * Tests of the plug-in's jobs. Each test starts the stand-in server in a temporary folder, which
 * loads and enables the plug-in from plugin.yml, and drives it with the lines of its console.
 */
package plugin.sds.easyvanish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.sds.easyvanish.util.FileConfig2;

/**
 * The plug-in's server and the tests print into one buffer, and run clears it before each batch of
 * console lines, so each assertion sees only that batch's output. The static block answers every
 * https request from latestVersion, which lets each start choose what the update check finds.
 * start waits for the update check's message, because the check prints from its own thread. Files
 * are read under plugins/EasyVanish in the test's folder, and setConfig edits config.yml and then
 * reloads it through the console command.
 */
class EasyVanishTest {
	
	/** The answer to the update check; null answers that the host is unknown. */
	static volatile String latestVersion;
	
	static {
		// Every https request is answered here, so no test reaches the network.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			// The factory may be set only once per JVM, and a static block runs once per class
			// load, so this handler serves every test.
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				// The check runs on another thread, so the volatile field is read once here, when
				// that thread connects.
				String answer = latestVersion;
				// The update test expects this failure to give "Cannot find new updates!".
				if (answer == null) throw new UnknownHostException(url.getHost());
				return new URLConnection(url) {
					// Nothing is opened, so no test waits on the network.
					@Override
					public void connect() {}
					
					@Override
					public InputStream getInputStream() {
						// The update test expects only "9.9" of the answer "9.9 more" to be
						// reported as the new version.
						return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
					}
				};
			}
		});
	}
	
	/**
	 * JUnit gives each test a new empty folder, so config.yml and default_vanished.yml start from
	 * the templates every time.
	 */
	@TempDir
	Path dir;
	/**
	 * The server's PrintStream and run both use this buffer.
	 */
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * The server that run drives; the update test starts further servers but never assigns them
	 * here.
	 */
	StandInServer server;
	
	@BeforeEach
	void start() throws Exception {
		// A null answer makes the check fail at once, so most tests never wait on a real request.
		server = start(null, "Cannot find new updates! Make sure to have a stable internet connection!");
	}
	
	/**
	 * Enables the plug-in with this answer to the update check, and waits for the message that the
	 * check prints on its own thread, so that it prints nothing into a test's lines.
	 */
	StandInServer start(String answer, String message) throws Exception {
		// This must be set before start, because the check thread reads it.
		latestVersion = answer;
		// Without this reset, an earlier start's message could end the wait too early.
		bytes.reset();
		StandInServer started = new StandInServer(dir.toFile(), new PrintStream(bytes, true));
		// This also makes the new server Bukkit's static server, so the last one started is the
		// one Bukkit returns.
		started.start();
		// This polls at most 100 times, 50 ms apart, so it waits about 5 seconds.
		for (int i = 0; i < 100 && !bytes.toString().contains(message); i++) Thread.sleep(50);
		// On failure, the supplier shows everything that was printed.
		assertTrue(bytes.toString().contains(message), bytes::toString);
		return started;
	}
	
	/** Runs console lines and gives what they printed. */
	String run(String... lines) {
		bytes.reset();
		// handle runs each line on this thread, so all of its output is in the buffer when the
		// loop ends.
		for (String line : lines) server.handle(line);
		return bytes.toString();
	}
	
	Path data(String name) {
		// The folder name comes from the name in plugin.yml, which these tests take to be
		// EasyVanish.
		return dir.resolve("plugins/EasyVanish/" + name);
	}
	
	/** Edits config.yml and reloads it as an op would. */
	void setConfig(String from, String to) throws IOException {
		// Every occurrence is replaced; if from is missing, the file is unchanged, but the reload
		// still reports success.
		Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace(from, to));
		assertTrue(run("cmd console easyvanish -reloadConfig").contains("Reloaded the config succesfully!"));
	}
	
	@Test
	void enableMakesTheFilesFromTheTemplatesAndBindsBothCommands() throws IOException {
		// The @BeforeEach start printed this, and nothing has reset the buffer since.
		assertTrue(bytes.toString().contains("[console] [EasyVanish] EasyVanish enabled!"));
		assertEquals(Files.readString(Path.of("src/main/resources/configTemplate.yml")), Files.readString(data("config.yml")));
		assertEquals(Files.readString(Path.of("src/main/resources/default_vanishedTemplate.yml")), Files.readString(data("default_vanished.yml")));
		// The console is not a player, so each command is refused.
		for (String command : Commands.CMDS) {
			assertEquals("[console] You have to be a player to use this command!\n", run("cmd console " + command));
		}
	}
	
	@Test
	void easyVanishHidesFromThoseWithNeitherTheNodeNorOp() {
		// After a name, the word op makes a player an op, and any other word is a permission node.
		run("join Op op", "join Holder easyvanish.vanish", "join Plain", "join Vanisher easyvanish.vanish");
		String out = run("cmd Vanisher easyvanish", "see");
		assertTrue(out.contains("[Vanisher] [EasyVanish] Vanished!\n"));
		assertTrue(out.contains("[Plain] Vanisher left the game\n"));
		assertTrue(out.contains("Op sees Op, Holder, Plain, Vanisher;"));
		assertTrue(out.contains("Holder sees Op, Holder, Plain, Vanisher;"));
		// Plain has neither op nor the node, so it is the only player that loses Vanisher.
		assertTrue(out.contains("Plain sees Op, Holder, Plain;"));
		assertTrue(out.contains("Vanisher sees Op, Holder, Plain, Vanisher; can pick up items: false"));
		
		out = run("cmd Vanisher easyvanish", "see");
		assertTrue(out.contains("[Vanisher] [EasyVanish] Unvanished!\n"));
		assertTrue(out.contains("[Plain] Vanisher joined the game\n"));
		assertTrue(out.contains("Plain sees Op, Holder, Plain, Vanisher;"));
		assertTrue(out.contains("Vanisher sees Op, Holder, Plain, Vanisher; can pick up items: true"));
	}
	
	@Test
	void easyVanishOfAnotherPlayerTellsBoth() {
		run("join Op op", "join Plain");
		// The lookup ignores case, so "plain" finds Plain.
		String out = run("cmd Op easyvanish plain");
		assertTrue(out.contains("[Plain] [EasyVanish] Vanished!\n"));
		assertTrue(out.contains("[Op] [EasyVanish] Vanished Plain!\n"));
		assertEquals("[Op] 'Nobody' is not online!\n", run("cmd Op easyvanish Nobody"));
	}
	
	@Test
	void totalVanishIsForOpsAndHidesEvenFromHoldersOfTheNode() {
		run("join Op op", "join Op2 op", "join Holder easyvanish.vanish");
		String out = run("cmd Op totalvanish", "see");
		assertTrue(out.contains("[Op] [TotalVanish] Vanished!\n"));
		assertTrue(out.contains("Holder sees Op2, Holder;"));
		assertTrue(out.contains("Op2 sees Op, Op2, Holder;"));
		// Easy vanish added on top of total vanish still leaves Op hidden from Holder.
		assertTrue(run("cmd Op easyvanish", "see").contains("Holder sees Op2, Holder;"));
		assertEquals("[Holder] You don't have permission to use this command!\n", run("cmd Holder totalvanish"));
	}
	
	@Test
	void reloadConfigTakesAnEditAndKeepsTheOldOneOnMalformedYaml() throws IOException {
		run("join Op op", "join Plain");
		setConfig("vanishLog: true", "vanishLog: false");
		assertFalse(run("cmd Op easyvanish").contains("left the game"));
		
		// This unclosed flow sequence makes SnakeYAML fail to parse the file.
		Files.writeString(data("config.yml"), "vanishLog: [");
		assertTrue(run("cmd Op easyvanish -reloadConfig").contains("[Op] [EasyVanish] Couldn't reload the config!"));
		// The earlier vanishLog: false is still in effect, so unvanishing prints no join message.
		assertFalse(run("cmd Op easyvanish").contains("joined the game"));
		assertEquals("[Plain] You don't have permission to use this command!\n", run("cmd Plain easyvanish -reloadConfig"));
	}
	
	@Test
	void defaultVanishIsKeptOnDiskAndAppliedOnJoinWithTotalFirst() throws IOException {
		run("join Holder easyvanish.vanish", "join Plain", "join Op op");
		assertEquals("[Holder] [EasyVanish] Enabled default Easy Vanish!\n", run("cmd Holder easyvanish -defaultEasyVanish"));
		// This is the same offline-mode UUID that the server gives Holder, so it matches the key
		// in the file.
		UUID holder = UUID.nameUUIDFromBytes("OfflinePlayer:Holder".getBytes(StandardCharsets.UTF_8));
		assertTrue(Files.readString(data("default_vanished.yml")).contains(holder + ": true"));
		String out = run("quit Holder", "join Holder easyvanish.vanish", "see");
		assertTrue(out.contains("[Holder] [EasyVanish] Vanished by default!"));
		assertFalse(out.contains("Holder joined the game"));
		// Holder joined again and is now last in join order, which gives Plain, Op, Holder; Holder
		// is hidden.
		assertTrue(out.contains("Plain sees Plain, Op;"));
		
		// With both defaults set, joining must apply total vanish, as the next assertions show.
		run("cmd Op easyvanish -defaultEasyVanish", "cmd Op easyvanish -defaultTotalVanish");
		out = run("quit Op", "join Op op", "see");
		assertTrue(out.contains("[Op] [TotalVanish] Vanished by default!"));
		assertTrue(out.contains("Holder sees Plain, Holder;"));
		
		assertEquals("[Holder] [EasyVanish] Disabled default Easy Vanish!\n", run("cmd Holder easyvanish -defaultEasyVanish"));
		assertEquals("[Holder] You don't have permission to use this command!\n", run("cmd Holder easyvanish -defaultTotalVanish"));
		assertEquals("[console] You have to be a player to use this command!\n", run("cmd console easyvanish -defaultEasyVanish"));
	}
	
	@Test
	void quitOfAVanishedPlayerHidesTheMessageUnlessDefaultVanishLog() throws IOException {
		run("join Op op", "join Plain", "cmd Op easyvanish", "cmd Op totalvanish");
		// An empty result means no quit message went to Plain.
		assertEquals("", run("quit Op"));
		// These sets are static and outlive a server, so a player left in them would carry over
		// into later tests.
		assertTrue(EasyVanish.easy_vanished.isEmpty() && EasyVanish.total_vanished.isEmpty());
		
		run("join Op op", "cmd Op easyvanish");
		setConfig("defaultVanishLog: false", "defaultVanishLog: true");
		assertEquals("[Plain] Op left the game\n", run("quit Op"));
	}
	
	@Test
	void dropOfAVanishedPlayerIsCancelledUnlessItemInteractionIsAllowed() throws IOException {
		run("join Op op", "join Plain", "cmd Op easyvanish");
		// Only the vanished player's drop is cancelled.
		assertEquals("Op's drop was cancelled\nPlain dropped an item\n", run("drop Op", "drop Plain"));
		setConfig("allowItemInteraction: false", "allowItemInteraction: true");
		assertEquals("Op dropped an item\n", run("drop Op"));
	}
	
	@Test
	void updateCheckTellsTheConsoleWhetherThereIsANewerVersion() throws Exception {
		String version = server.plugin.getDescription().getVersion();
		// Each start makes another server in the same folder, and the new server becomes Bukkit's.
		start(version, "You have the latest version of EasyVanish! (" + version + ")");
		start("9.9 more", "There is an update available for EasyVanish! (9.9) Your current version is: " + version + "!");
		start(null, "Cannot find new updates! Make sure to have a stable internet connection!");
	}
	
	@Test
	void fileConfig2IsTheYamlMadeFromATemplateAndWrittenOnEachSet() throws Exception {
		FileConfig2 file = new FileConfig2(server.plugin, "", "copy.yml", true, "configTemplate.yml");
		assertTrue(file.getBoolean("vanishLog"));
		file.set("vanishLog", false);
		assertTrue(Files.readString(data("copy.yml")).contains("vanishLog: false"));
		// The file is replaced behind the object's back.
		String edited = "vanishLog: true\ndefaultEasyVanished:\n  someone: true\n";
		Files.writeString(data("copy.yml"), edited);
		file.reload();
		assertTrue(file.getBoolean("vanishLog"));
		// The reload reads the file without writing it back, so the text stays exactly as edited.
		assertEquals(edited, Files.readString(data("copy.yml")));
	}
}
