/*
 * Caps harvests per server tick and lowers that cap while the server looks overloaded. One timer
 * resets the counter every tick; another samples TPS and MSPT once a second. A sample below the
 * minimum TPS or above the maximum MSPT pushes the end of a degraded window to getRecoverySeconds
 * from now. Callers gate each harvest on tryAcquire, whose counter only resets while start()'s
 * timers run.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps the automation bounded and backs off if the server is already under load.
 */
public class PerformanceGuard {
    public enum State { NORMAL, DEGRADED }

    private final ZalriNiaPlugin plugin;
    private int harvestedThisTick;
    /**
     * Wall-clock end of the degraded window; 0 means none.
     */
    private long degradedUntilMillis;
    private double lastTps = 20.0;
    private double lastMspt;
    private BukkitTask tickTask;
    private BukkitTask sampleTask;

    public PerformanceGuard(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        stop();
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> harvestedThisTick = 0, 1L, 1L);
        sampleTask = Bukkit.getScheduler().runTaskTimer(plugin, this::sampleServerLoad, 20L, 20L);
    }

    /**
     * Grants while the count is under the current limit; a refused call does not increment it. For
     * example, with 4 normal and 1 degraded, a tick that already has 2 grants refuses all further
     * calls once degraded.
     */
    public boolean tryAcquire() {
        int limit = getState() == State.DEGRADED
                ? plugin.getPluginConfig().getDegradedHarvestsPerTick()
                : plugin.getPluginConfig().getMaxHarvestsPerTick();
        if (harvestedThisTick >= limit) return false;
        harvestedThisTick++;
        return true;
    }

    private void sampleServerLoad() {
        try {
            double[] tps = Bukkit.getTPS();
            // Uses the first value, capped at 20; an empty array counts as a full 20.
            lastTps = tps.length == 0 ? 20.0 : Math.min(20.0, tps[0]);
            lastMspt = Bukkit.getAverageTickTime();
        } catch (Throwable ignored) {
            lastTps = 20.0;
            lastMspt = 0.0;
        }
        if (plugin.getPluginConfig().isLoadProtectionEnabled()
                && (lastTps < plugin.getPluginConfig().getMinimumTps()
                || lastMspt > plugin.getPluginConfig().getMaximumMspt())) {
            // Each bad sample moves the end forward. With 10 recovery seconds, the state stays
            // degraded until 10 s after the last bad sample.
            degradedUntilMillis = System.currentTimeMillis() + plugin.getPluginConfig().getRecoverySeconds() * 1000L;
        }
    }

    public State getState() {
        // Turning load protection off returns NORMAL at once, even inside an active window.
        return plugin.getPluginConfig().isLoadProtectionEnabled()
                && degradedUntilMillis > System.currentTimeMillis()
                ? State.DEGRADED : State.NORMAL;
    }

    public int getHarvestedThisTick() { return harvestedThisTick; }
    public double getLastTps() { return lastTps; }
    public double getLastMspt() { return lastMspt; }

    public void stop() {
        if (tickTask != null) tickTask.cancel();
        if (sampleTask != null) sampleTask.cancel();
        tickTask = null;
        sampleTask = null;
        harvestedThisTick = 0;
        degradedUntilMillis = 0L;
    }
}
