/*
 * Appends one audit line to history.log in the plugin data folder on each call to record, and
 * creates the folder and the file when they are missing. record is synchronized on the service
 * instance, so calls on the same service write one after another rather than mixing their lines.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.command.CommandSender;

/**
 * Appends one line per plant or piston mode change to history.log in the plugin data folder.
 */
public class HistoryService {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final ZalriNiaPlugin plugin;

    public HistoryService(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    /**
     * The line reads "time who action details", e.g. "2024-01-01 12:00:00 Steve PLANT_ADD WHEAT".
     */
    public synchronized void record(CommandSender who, String action, String details) {
        // A null sender is written as CONSOLE. The timestamp is the server's local time to the
        // second, and the platform line separator ends each line.
        String line = FORMAT.format(LocalDateTime.now()) + " " + (who == null ? "CONSOLE" : who.getName())
                + " " + action + " " + details + System.lineSeparator();
        try {
            // The folder is created on every call, so the append also works when the data folder
            // has not been made yet or has been removed.
            Files.createDirectories(plugin.getDataFolder().toPath());
            Path file = plugin.getDataFolder().toPath().resolve("history.log");
            Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not write history.log: " + exception.getMessage());
        }
    }
}
