// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public interface CommandSender {
    String getName();
    void sendMessage(Component message);
    boolean hasPermission(String permission);

    /** Legacy text with section-sign colour codes. */
    default void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }
}
