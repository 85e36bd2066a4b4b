// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every @EventHandler method of the listener (one Event parameter). */
    void registerEvents(Listener listener, Plugin plugin);
    /** Runs the event's handlers from LOWEST to MONITOR. */
    void callEvent(Event event);
    Plugin getPlugin(String name);
    boolean isPluginEnabled(String name);
    void disablePlugin(Plugin plugin);
}
