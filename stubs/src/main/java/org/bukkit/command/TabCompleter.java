// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Null lets the server complete online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
