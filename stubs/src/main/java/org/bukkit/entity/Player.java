// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    /** The client's locale. */
    Locale locale();
}
