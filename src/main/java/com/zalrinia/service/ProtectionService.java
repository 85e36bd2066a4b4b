package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.api.ProtectionHook;
import com.zalrinia.config.PluginConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Decides whether a harvest may happen at a block: every registered hook must allow it, and, when
 * their deny options are on, the block must lie outside WorldGuard regions and GriefPrevention
 * claims. Both plugins are reached through reflection, so the plugin loads without them.
 */
public class ProtectionService {
    private final ZalriNiaPlugin plugin;
    /**
     * A concurrent map lets hooks be registered or removed while canHarvest iterates without a
     * ConcurrentModificationException.
     */
    private final Map<String, ProtectionHook> hooks = new ConcurrentHashMap<>();

    public ProtectionService(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    /**
     * Registering again under the same id replaces the earlier hook.
     */
    public void registerHook(String id, ProtectionHook hook) { hooks.put(id, hook); }

    public void unregisterHook(String id) { hooks.remove(id); }

    public boolean canHarvest(Block block) {
        // Hooks run first; a single false denies the harvest and skips the region checks.
        for (ProtectionHook hook : hooks.values()) {
            if (!hook.canHarvest(block)) return false;
        }
        PluginConfig config = plugin.getPluginConfig();
        // The config flags and the plugin-enabled check come before the lookup, so reflection runs
        // only when the option is on and the plugin is loaded.
        if (config.isWorldGuardEnabled() && config.denyInWorldGuardRegions() && isPluginEnabled("WorldGuard")
                && insideWorldGuardRegion(block.getLocation())) return false;
        return !(config.isGriefPreventionEnabled() && config.denyInGriefPreventionClaims() && isPluginEnabled("GriefPrevention")
                && insideGriefPreventionClaim(block.getLocation()));
    }

    private boolean isPluginEnabled(String name) {
        return plugin.getServer().getPluginManager().isPluginEnabled(name);
    }

    /**
     * Any reflective or linkage failure counts as outside a region and leaves a debug line.
     */
    private boolean insideWorldGuardRegion(Location location) {
        try {
            Object worldGuard = Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null);
            Object container = invoke(invoke(worldGuard, "getPlatform"), "getRegionContainer");
            Object query = invoke(container, "createQuery");
            Object adapted = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter").getMethod("adapt", Location.class).invoke(null, location);
            // The method is resolved against the runtime class of the adapted location. Any
            // applicable region counts, whatever its flags.
            Object regions = query.getClass().getMethod("getApplicableRegions", adapted.getClass()).invoke(query, adapted);
            return ((Number) invoke(regions, "size")).intValue() > 0;
        } catch (ReflectiveOperationException | LinkageError exception) {
            plugin.getDebugService().log("growth-events", "WorldGuard region lookup failed: " + exception);
            // On failure the block is treated as outside every region, so the harvest is not
            // blocked by this check.
            return false;
        }
    }

    private boolean insideGriefPreventionClaim(Location location) {
        try {
            Object instance = Class.forName("me.ryanhamshire.GriefPrevention.GriefPrevention").getField("instance").get(null);
            Object dataStore = instance.getClass().getField("dataStore").get(instance);
            Class<?> claimType = Class.forName("me.ryanhamshire.GriefPrevention.Claim");
            // Passes true and a null cached claim. Any claim found at the location denies.
            return dataStore.getClass().getMethod("getClaimAt", Location.class, boolean.class, claimType)
                    .invoke(dataStore, location, true, null) != null;
        } catch (ReflectiveOperationException | LinkageError exception) {
            plugin.getDebugService().log("growth-events", "GriefPrevention claim lookup failed: " + exception);
            return false;
        }
    }

    /**
     * Only finds public methods that take no arguments.
     */
    private Object invoke(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }
}
