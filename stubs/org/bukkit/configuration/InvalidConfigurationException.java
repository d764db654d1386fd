/*
 * Stand-in for the Bukkit server API: a configuration file that could not be read as one.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public InvalidConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
