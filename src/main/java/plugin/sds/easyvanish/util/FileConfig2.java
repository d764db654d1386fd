/*
 * A YAML configuration that is itself the file's contents and writes itself to disk on every
 * change. The file lives in an optional subfolder of the plugin's data folder. setup creates the
 * folder and the file, seeds a new file from the bundled example resource, and loads the file into
 * this object. Loading goes through loadFromString, which raises the loading flag so the set calls
 * made while parsing do not trigger save. Any set from outside writes the whole file at once.
 */
package plugin.sds.easyvanish.util;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class FileConfig2 extends YamlConfiguration {
	protected String configLocation;
	protected String exampleLocation;
	protected File configFile;

	protected String folderLocation;
	protected boolean hasExample;

	public FileConfig2(Plugin plugin, String folderLocation, String fileName, boolean hasExample, String exampleLocation) {
		super();
		this.plugin = plugin;
		if (folderLocation != null && !folderLocation.equals("")) {
			// The subfolder is stored with a leading separator, so "data" becomes "/data" on Unix
			// and can be appended directly to the data folder path.
			this.folderLocation = File.separator + folderLocation;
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

	public void setup() {
		File dataFolder = plugin.getDataFolder();
		// The subfolder is joined by plain string concatenation with the separator; mkdir creates
		// only the last level, so the data folder must already exist.
		File folder = new File(dataFolder.getPath() + this.folderLocation);
		if (!folder.exists()) {
			folder.mkdir();
		}
		File f = new File(folder, configLocation);
		try {
			if (!f.exists()) {
				f.createNewFile();
				// The example is copied only into a file that did not exist before, so existing
				// user edits are kept.
				if (hasExample)
					loadExample();
			}
			configFile = f;
			try {
				// A parse failure is printed and not rethrown, so construction still completes.
				super.load(f);
			} catch (IOException | InvalidConfigurationException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadExample() {
		File dataFolder = plugin.getDataFolder();
		File folder = new File(dataFolder.getPath() + this.folderLocation);
		if (!folder.exists()) {
			folder.mkdir();
		}
		File config = new File(folder, configLocation);
		try (InputStream in = plugin.getResource(exampleLocation);
				OutputStream out = new FileOutputStream(config)) {
			ByteStreams.copy(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() {
		try {
			// Writes the whole current contents to the file chosen in setup.
			save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void reload() throws InvalidConfigurationException, IOException {
		File dataFolder = plugin.getDataFolder();
		File f = new File(new File(dataFolder.getPath() + this.folderLocation), configLocation);
		if (f.exists()) {
			load(f);
		} else {
			setup();
			// After setup the file exists and has already been loaded once. This second load
			// parses it again and lets parse errors reach the caller.
			load(f);
		}
	}

	/**
	 * True only while loadFromString runs; set checks it to skip saving.
	 */
	private boolean loading;

	/**
	 * The loader calls set for each value; those calls must not write the half-loaded file back.
	 */
	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		loading = true;
		try {
			super.loadFromString(contents);
		} finally {
			// Cleared in finally, so a parse error does not leave saving switched off for later
			// set calls.
			loading = false;
		}
	}

	/**
	 * Each set outside loading saves the full file, so bulk updates cost one write per key.
	 */
	@Override
	public void set(String path, Object value) {
		super.set(path, value);
		if (!loading)
			save();
	}
}
