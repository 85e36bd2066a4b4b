// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.command;

public interface CommandExecutor {
    /** False shows the command's usage to the sender. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
