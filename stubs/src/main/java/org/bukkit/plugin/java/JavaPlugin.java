// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import standin.PluginHandle;

/**
 * A plugin's main class. Only the server's plugin loader may create one: the constructor takes
 * the plugin.yml, data folder and class loader that the loader is setting up.
 */
public abstract class JavaPlugin implements Plugin, CommandExecutor, TabCompleter {
    private final PluginHandle handle;
    private final File configFile;
    private FileConfiguration config;
    private volatile boolean enabled;

    protected JavaPlugin() {
        handle = PluginHandle.constructing(this, this::setEnabled);
        configFile = new File(handle.dataFolder(), "config.yml");
    }

    @Override public final String getName() { return handle.description().getName(); }
    @Override public final PluginMeta getPluginMeta() { return handle.description(); }
    @Override public final Server getServer() { return handle.server(); }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public final Logger getLogger() { return handle.logger(); }
    @Override public final File getDataFolder() { return handle.dataFolder(); }
    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    /** Flips the state, then runs onEnable or onDisable (an exception propagates to the caller). */
    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** The command of that name declared in plugin.yml, or null. */
    public PluginCommand getCommand(String name) { return handle.command(name); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads config.yml from the data folder, with the bundled config.yml as defaults. */
    public void reloadConfig() {
        YamlConfiguration fresh = configFile.exists() ? YamlConfiguration.loadConfiguration(configFile) : new YamlConfiguration();
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            try (InputStreamReader reader = new InputStreamReader(bundled, StandardCharsets.UTF_8)) {
                fresh.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException e) {
                getLogger().log(Level.WARNING, "Could not read the bundled config.yml", e);
            }
        }
        config = fresh;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Writes the bundled config.yml unless the data folder already has one. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /** A bundled file of this plugin (its jar, or the class path for a class-path plugin), or null. */
    public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        URL url = handle.findResource(filename);
        if (url == null) return null;
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a bundled file into the data folder; an existing file is kept unless replace is true. */
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + getName());
        }
        File out = new File(getDataFolder(), resourcePath);
        try (in) {
            if (out.exists() && !replace) {
                getLogger().warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override
    public String toString() { return getName() + " v" + handle.description().getVersion(); }
}
