/*
 * Stand-in for the Bukkit server API: a section of a configuration, one nested map.
 */
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	
	/**
	 * The section's own keys; the plug-in asks for no deeper ones, so deep is not followed.
	 */
	Set<String> getKeys(boolean deep);
}
