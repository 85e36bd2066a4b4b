/*
 * Decides whether diagnostic messages for a category are logged, combining the per-category config
 * flags with a time-limited override that enables every category. startTemporary sets a deadline
 * and schedules stopTemporary. isTemporaryEnabled also clears an expired deadline whenever it is
 * checked, so the override ends even before the scheduled task runs.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class DebugService {
    private final ZalriNiaPlugin plugin;
    /**
     * Wall-clock deadline in milliseconds; 0 means no override is active.
     */
    private long temporaryUntilMillis;
    private BukkitTask disableTask;

    public DebugService(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    public boolean isEnabled(String category) {
        return isTemporaryEnabled() || plugin.getPluginConfig().isDebugEnabled(category);
    }

    public void log(String category, String message) {
        if (isEnabled(category)) plugin.getLogger().info("[diagnostic/" + category + "] " + message);
    }

    public long startTemporary(int requestedMinutes) {
        // The request is clamped to 1 through the configured maximum: 90 with a maximum of 30
        // gives 30, and 0 gives 1.
        int minutes = Math.max(1, Math.min(plugin.getPluginConfig().getMaxDiagnosticMinutes(), requestedMinutes));
        temporaryUntilMillis = System.currentTimeMillis() + minutes * 60_000L;
        // The earlier timer is cancelled so that it cannot end the new window early.
        if (disableTask != null) disableTask.cancel();
        // Ticks are counted at 20 per second: 30 minutes gives 36,000 ticks.
        disableTask = Bukkit.getScheduler().runTaskLater(plugin, this::stopTemporary, minutes * 60L * 20L);
        plugin.getLogger().info("Temporary diagnostics enabled for " + minutes + " minute(s).");
        return temporaryUntilMillis;
    }

    public void stopTemporary() {
        temporaryUntilMillis = 0L;
        if (disableTask != null) { disableTask.cancel(); disableTask = null; }
        plugin.getLogger().info("Temporary diagnostics disabled.");
    }

    public boolean isTemporaryEnabled() {
        if (temporaryUntilMillis <= System.currentTimeMillis()) {
            temporaryUntilMillis = 0L;
            return false;
        }
        return true;
    }

    public long getRemainingSeconds() {
        // Integer division truncates, so 1,999 ms left reports 1 second.
        return isTemporaryEnabled() ? Math.max(0L, (temporaryUntilMillis - System.currentTimeMillis()) / 1000L) : 0L;
    }
}
