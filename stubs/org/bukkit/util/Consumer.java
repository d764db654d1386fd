/*
 * Stand-in for the Bukkit server API: takes one value.
 */
package org.bukkit.util;

public interface Consumer<T> {
	
	void accept(T t);
}
