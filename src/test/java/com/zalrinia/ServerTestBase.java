package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Boots the stand-in server in a fresh folder with the plugin loaded from plugin.yml, as the
 * server loads a jar, and stops it after each test.
 */
abstract class ServerTestBase {

    @TempDir
    Path folder;

    StandInServer server;

    void boot(String... optionalPlugins) {
        server = StandInServer.boot(folder, optionalPlugins);
    }

    List<String> run(String... lines) {
        return server.run(lines);
    }

    ZalriNiaPlugin plugin() {
        return (ZalriNiaPlugin) Bukkit.getPluginManager().getPlugin("ZalriNia");
    }

    /** Sets config values in config.yml and reloads through the command, as an admin would. */
    List<String> configure(Object... pathsAndValues) {
        server.call(() -> {
            // Pairs of path then value; an odd trailing path has no value and is skipped.
            for (int i = 0; i + 1 < pathsAndValues.length; i += 2) {
                plugin().getConfig().set((String) pathsAndValues[i], pathsAndValues[i + 1]);
            }
            // Saved before the reload so the command reads the new values.
            plugin().saveConfig();
            return null;
        });
        return run("zalrinia reload");
    }

    static void assertPrinted(List<String> output, String text) {
        // Passes when any one line contains the text, not only an exact line.
        assertTrue(output.stream().anyMatch(line -> line.contains(text)), () -> "missing '" + text + "' in " + output);
    }

    static void assertNotPrinted(List<String> output, String text) {
        assertTrue(output.stream().noneMatch(line -> line.contains(text)), () -> "unexpected '" + text + "' in " + output);
    }

    @AfterEach
    void stopServer() {
        // Null when the test never called boot.
        if (server != null) {
            server.stop();
        }
    }
}
