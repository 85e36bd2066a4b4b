// Stand-in for the PlaceholderAPI plugin (stubs/): not its code.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import standin.OptionalPlugins;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Adds this expansion under its lower-case identifier; false when the identifier is taken. */
    public boolean register() { return OptionalPlugins.registerExpansion(this); }
}
