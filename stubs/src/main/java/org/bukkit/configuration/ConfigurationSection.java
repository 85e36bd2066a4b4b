// Stand-in for the Bukkit configuration API (stubs/): not Bukkit's code.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A map of values addressed by dotted paths ("a.b.c"); nested maps are sections. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    Object get(String path);
    void set(String path, Object value);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path);
    long getLong(String path, long def);
    double getDouble(String path, double def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    boolean isList(String path);
    List<String> getStringList(String path);
    boolean isConfigurationSection(String path);
    ConfigurationSection getConfigurationSection(String path);

    /** Full dotted path from the root; "" for the root. */
    String getCurrentPath();
}
