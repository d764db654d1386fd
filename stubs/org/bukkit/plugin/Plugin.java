/*
 * Stand-in for the Bukkit server API: a loaded plug-in.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

public interface Plugin {
	
	File getDataFolder();
	
	/**
	 * A resource packed with the plug-in, or null.
	 */
	InputStream getResource(String filename);
}
