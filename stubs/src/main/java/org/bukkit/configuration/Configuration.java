// Stand-in for the Bukkit configuration API (stubs/): not Bukkit's code.
package org.bukkit.configuration;

/** A root section that can fall back to a second configuration for values it lacks. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
