/*
 * Keeps one YAML file in the plugin's data folder as a lazily loaded FileConfiguration. The
 * constructor stores the file name and example resource, then calls setup. Setup creates the data
 * folder and the file, copies the bundled example into a newly created file when asked, and parses
 * the file into config. The accessors run setup again whenever config is still null, so a failed
 * parse is retried on the next call. put writes through to disk at once.
 */
package plugin.sds.easyvanish.util;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class FileConfig {
	protected String configLocation;
	protected String exampleLocation;
	protected File configFile;
	protected FileConfiguration config;

	protected String folderLocation;
	protected boolean hasExample;

	public FileConfig(Plugin plugin, String folderLocation, String fileName, boolean hasExample, String exampleLocation) {
		this.plugin = plugin;
		if (folderLocation != null && !folderLocation.equals("")) {
			this.folderLocation = "\\" + folderLocation;
		} else
			this.folderLocation = "";
		configLocation = fileName;
		this.hasExample = hasExample;
		if (exampleLocation != null) {
			this.exampleLocation = exampleLocation;
		} else
			this.exampleLocation = "";
		setup();
	}

	private Plugin plugin;

	public FileConfiguration getConfig() {
		if (config == null)
			setup();
		return config;
	}

	public void setup() {
		File dataFolder = plugin.getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		File f = new File(dataFolder, configLocation);
		try {
			if (!f.exists()) {
				// Only a file created just now receives the example copy, so an existing file is
				// never overwritten, even an empty one.
				f.createNewFile();
				if (hasExample)
					loadExample();
			}
			configFile = f;
			FileConfiguration ymlLoader = new YamlConfiguration();
			try {
				ymlLoader.load(f);
				// config is assigned only after a successful parse, so a failure leaves config
				// unchanged and the next access retries setup.
				config = ymlLoader;
			} catch (IOException | InvalidConfigurationException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadExample() {
		File dataFolder = plugin.getDataFolder();
		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		File config = new File(plugin.getDataFolder(), configLocation);
		try (InputStream in = plugin.getResource(exampleLocation);
				OutputStream out = new FileOutputStream(config)) {
			ByteStreams.copy(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() {
		if (config == null)
			setup();
		try {
			config.save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String path, Object o) {
		if (config == null)
			setup();
		config.set(path, o);
		save();
	}

	public Object get(String path) {
		if (config == null)
			setup();
		// Paths that are not present yield null.
		if (config.contains(path)) {
			return config.get(path);
		} else
			return null;
	}

	/**
	 * Unlike setup, a parse error here reaches the caller and leaves config as it was. A missing
	 * file is recreated through setup instead.
	 */
	public void reload() throws InvalidConfigurationException, IOException {
		File dataFolder = plugin.getDataFolder();
		File f = new File(dataFolder, configLocation);
		if (f.exists()) {
			FileConfiguration ymlLoader = new YamlConfiguration();
			ymlLoader.load(f);
			config = ymlLoader;
		} else
			setup();
	}
}
