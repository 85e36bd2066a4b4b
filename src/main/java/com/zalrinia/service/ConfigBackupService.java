/*
 * Copies the plugin's config.yml into a backups folder under a timestamped, sanitized name and
 * then prunes older copies. backup returns the new path, or null when backups are turned off, when
 * config.yml is not a regular file, or when any I/O step fails, which is logged as a warning.
 * prune runs only after a successful copy and ranks the matching files by modification time before
 * deleting the oldest.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class ConfigBackupService {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");
    private final ZalriNiaPlugin plugin;

    public ConfigBackupService(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    public Path backup(String reason) {
        if (!plugin.getPluginConfig().isBackupsEnabled()) return null;
        Path source = plugin.getDataFolder().toPath().resolve("config.yml");
        if (!Files.isRegularFile(source)) return null;
        try {
            Path directory = plugin.getDataFolder().toPath().resolve("backups");
            Files.createDirectories(directory);
            // Each character other than a letter, digit, underscore or hyphen becomes an
            // underscore, so "reload config" yields "reload_config"; a null reason becomes
            // "change".
            String safeReason = reason == null ? "change" : reason.replaceAll("[^a-zA-Z0-9_-]", "_");
            // Millisecond precision keeps two backups made in the same second apart; on a name
            // clash, Files.copy without REPLACE_EXISTING throws, and the catch below handles it.
            Path target = directory.resolve("config-" + FORMAT.format(LocalDateTime.now()) + "-" + safeReason + ".yml");
            // COPY_ATTRIBUTES carries over the source's modification time, so prune ranks copies
            // by when config.yml last changed rather than when the copy was made.
            Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
            prune(directory);
            return target;
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not back up config.yml: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Sorts newest first by modification time and deletes every file from index "keep" onward;
     * PluginConfig keeps "keep" between 1 and 100.
     */
    private void prune(Path directory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            List<Path> backups = files.filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().startsWith("config-"))
                .sorted(Comparator.comparingLong(this::lastModified).reversed()).toList();
            int keep = plugin.getPluginConfig().getBackupsToKeep();
            // With keep 5 and seven backups, indexes 5 and 6 (the two oldest) are deleted.
            for (int index = keep; index < backups.size(); index++) Files.deleteIfExists(backups.get(index));
        }
    }

    private long lastModified(Path path) {
        // A timestamp that cannot be read counts as 0, so that file sorts as oldest and is deleted
        // first once the limit is passed.
        try { return Files.getLastModifiedTime(path).toMillis(); }
        catch (IOException ignored) { return 0L; }
    }
}
