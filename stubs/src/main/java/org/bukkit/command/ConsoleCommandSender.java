// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.command;

/** The server console; it has every permission. */
public interface ConsoleCommandSender extends CommandSender {}
