// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    PluginMeta getPluginMeta();
    Server getServer();
    boolean isEnabled();
    Logger getLogger();
    File getDataFolder();
    void onLoad();
    void onEnable();
    void onDisable();
}
