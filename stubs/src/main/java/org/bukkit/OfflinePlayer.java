// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    /** The online player, or null when offline. */
    Player getPlayer();
}
