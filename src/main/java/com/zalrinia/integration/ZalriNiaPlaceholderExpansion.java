package com.zalrinia.integration;

import com.zalrinia.ZalriNiaPlugin;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion for LF Pistons.
 *
 * <h2>Available placeholders</h2>
 * <ul>
 *   <li>{@code %zalrinia_harvests_total%}               — total harvests</li>
 *   <li>{@code %zalrinia_harvests_world%}               — harvests in player's world</li>
 *   <li>{@code %zalrinia_harvests_plant_WHEAT%}         — harvests for a specific Material</li>
 *   <li>{@code %zalrinia_harvests_world_<world_name>%}  — harvests for a named world</li>
 *   <li>{@code %zalrinia_plants_world%}                 — configured plant count in player's world</li>
 *   <li>{@code %zalrinia_plant_units_total%}            — total harvested plant units</li>
 *   <li>{@code %zalrinia_state%}                        — runtime performance state</li>
 *   <li>{@code %zalrinia_mode%}                         — active piston mode</li>
 *   <li>{@code %zalrinia_cache_size%}                   — total tracked piston cache size</li>
 *   <li>{@code %zalrinia_pending_drop_groups%}          — pending drop groups</li>
 *   <li>{@code %zalrinia_diagnostics%}                  — ON while temporary diagnostics are active</li>
 * </ul>
 */
public class ZalriNiaPlaceholderExpansion extends PlaceholderExpansion {

    private final ZalriNiaPlugin plugin;

    public ZalriNiaPlaceholderExpansion(final ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public @NotNull String getIdentifier() { return "zalrinia"; }
    @Override public @NotNull String getAuthor()     { return "AcmeDev"; }
    @Override public @NotNull String getVersion()    { return plugin.getPluginMeta().getVersion(); }
    /**
     * Keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist()               { return true; }

    /**
     * Matches the key after lowercasing, so lookups are case-insensitive. PlaceholderAPI treats a
     * null result as an unknown placeholder.
     */
    @Override
    public @Nullable String onRequest(final OfflinePlayer offlinePlayer, @NotNull final String params) {
        final String key = params.toLowerCase(Locale.ROOT);
        // The player is null for offline players. World-based placeholders then return "0", and
        // "mode" falls back to the global mode.
        final Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();

        return switch (key) {
            case "harvests_total" -> Long.toString(plugin.getStatisticsService().getTotalHarvests());
            case "plant_units_total" -> Long.toString(plugin.getStatisticsService().getTotalPlantUnits());
            case "harvests_world" -> player == null
                    ? "0"
                    : Long.toString(plugin.getStatisticsService().getWorldHarvests(player.getWorld().getName()));
            case "state" -> plugin.getPerformanceGuard().getState().name();
            case "mode" -> player == null
                    ? plugin.getPluginConfig().getPistonMode().name()
                    : plugin.getPluginConfig().getPistonMode(player.getWorld()).name();
            case "cache_size" -> Integer.toString(plugin.getPistonService().getTotalCacheSize());
            case "pending_drop_groups" -> Integer.toString(plugin.getDropService().getPendingGroups());
            case "diagnostics" -> plugin.getDebugService().isTemporaryEnabled() ? "ON" : "OFF";
            default -> resolveDynamic(key, player);
        };
    }

    /**
     * Handles placeholders that have a suffix. This runs only after every fixed key has failed to
     * match.
     */
    private String resolveDynamic(final String key, final Player player) {
        if (key.startsWith("harvests_plant_")) {
            // The suffix has already been lowercased. matchMaterial accepts it, and an unknown
            // name yields "0" rather than null.
            final Material plant = Material.matchMaterial(key.substring("harvests_plant_".length()));
            return plant == null
                    ? "0"
                    : Long.toString(plugin.getStatisticsService().getPlantHarvests(plant));
        }
        if (key.startsWith("harvests_world_")) {
            // The world name passed here is the lowercased suffix.
            return Long.toString(plugin.getStatisticsService().getWorldHarvests(key.substring("harvests_world_".length())));
        }
        if (key.equals("plants_world")) {
            return player == null
                    ? "0"
                    : Integer.toString(plugin.getPlantRegistry().getPlants(player.getWorld()).size());
        }
        // A null result tells PlaceholderAPI that the key is not handled.
        return null;
    }
}
