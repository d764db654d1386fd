/*
 * Stand-in for the Bukkit server API: the chat colours the plug-in uses, each written as the
 * section sign followed by its code.
 */
package org.bukkit;

public enum ChatColor {
	GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');
	
	public static final char COLOR_CHAR = '\u00A7';
	
	private final char code;
	
	ChatColor(char code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}
	
	/**
	 * Turns altColorChar followed by a colour or format code into a real colour code.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll(java.util.regex.Pattern.quote("" + altColorChar) + "([0-9a-fA-Fk-oK-OrR])", COLOR_CHAR + "$1");
	}
}
