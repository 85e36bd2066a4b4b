/*
 * Implements the public API by delegating every call to the plugin's registry, configuration,
 * piston, statistics and protection services, keeping no state beyond the plugin reference.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.api.ZalriNiaApi;
import com.zalrinia.api.PistonInspection;
import com.zalrinia.api.ProtectionHook;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class ZalriNiaApiImpl implements ZalriNiaApi {
    private final ZalriNiaPlugin plugin;

    public ZalriNiaApiImpl(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    /**
     * Checks the raw block type, whereas inspect normalizes it first.
     */
    @Override public boolean isPlantEnabled(Block block) { return plugin.getPlantRegistry().isRegistered(block.getType(), block.getWorld()); }
    @Override public PistonInspection inspect(Block block) {
        Material plant = plugin.getPlantRegistry().normalizeInputMaterial(block.getType());
        // A block that normalizes to a plant uses that plant's scan radius in its world; anything
        // else falls back to the world's default piston scan radius.
        int radius = plant == null ? plugin.getPluginConfig().getPistonScanRadius(block.getWorld()) : plugin.getPluginConfig().getPlantSettings(block.getWorld(), plant).scanRadius();
        return plugin.getPistonService().inspect(block, radius);
    }
    @Override public long getTotalHarvests() { return plugin.getStatisticsService().getTotalHarvests(); }
    @Override public long getWorldHarvests(String world) { return plugin.getStatisticsService().getWorldHarvests(world); }
    @Override public long getPlantHarvests(Material plant) { return plugin.getStatisticsService().getPlantHarvests(plant); }
    /**
     * Hooks are keyed by plugin name, and unregistering takes that same name.
     */
    @Override public void registerProtectionHook(String pluginName, ProtectionHook hook) { plugin.getProtectionService().registerHook(pluginName, hook); }
    @Override public void unregisterProtectionHook(String pluginName) { plugin.getProtectionService().unregisterHook(pluginName); }
}
