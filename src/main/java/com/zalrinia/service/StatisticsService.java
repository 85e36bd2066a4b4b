/*
 * Counts crop harvests per world and per plant type in memory, along with a running harvest total
 * and a plant-unit total, and keeps them in stats.yml in the plugin data folder. start loads the
 * file and then schedules a repeating asynchronous save. record updates the counters through
 * concurrent maps and LongAdder counters, so updates need no lock, and the query methods add up
 * counters on demand. load and save are synchronized with each other, and shutdown cancels the
 * timer before one last save.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitTask;

public class StatisticsService {

    private final ZalriNiaPlugin plugin;
    /**
     * Outer key is the world name and the inner map counts harvest events per Material; both
     * levels are concurrent, so record can add entries while the asynchronous save iterates over
     * them.
     */
    private final Map<String, Map<Material, LongAdder>> harvests = new ConcurrentHashMap<>();
    private final LongAdder totalHarvests = new LongAdder();
    /**
     * Each recorded harvest adds at least 1 here, and load never sets it below totalHarvests.
     */
    private final LongAdder totalPlantUnits = new LongAdder();
    /**
     * Handle of the repeating save timer; null until scheduleSave runs with statistics enabled,
     * and set back to null by shutdown.
     */
    private BukkitTask saveTask;

    public StatisticsService(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        load();
        scheduleSave();
    }

    /**
     * Cancelling first stops the old timer from running beside the new one when the interval or
     * the enabled flag has changed.
     */
    public void reloadSchedule() {
        if (saveTask != null) {
            saveTask.cancel();
        }
        scheduleSave();
    }

    private void scheduleSave() {
        if (!plugin.getPluginConfig().isStatisticsEnabled()) {
            return;
        }
        // Seconds become server ticks at 20 per second, e.g. 300 seconds gives 6000 ticks, used as
        // both the first delay and the period.
        long ticks = plugin.getPluginConfig().getStatisticsSaveIntervalSeconds() * 20L;
        saveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::save, ticks, ticks);
    }

    public void record(String world, Material plant, int plantUnits) {
        if (!plugin.getPluginConfig().isStatisticsEnabled() || world == null || plant == null) {
            return;
        }
        // The nested computeIfAbsent calls create the world map and the plant counter on first
        // use, without losing increments from concurrent callers.
        harvests.computeIfAbsent(world, ignored -> new ConcurrentHashMap<>())
                .computeIfAbsent(plant, ignored -> new LongAdder())
                .increment();
        totalHarvests.increment();
        // Values below 1 are raised to 1, e.g. 0 or -3 adds 1 while 4 adds 4.
        totalPlantUnits.add(Math.max(1, plantUnits));
    }

    public long getTotalHarvests() {
        return totalHarvests.sum();
    }

    public long getTotalPlantUnits() {
        return totalPlantUnits.sum();
    }

    public long getWorldHarvests(String world) {
        Map<Material, LongAdder> values = harvests.get(world);
        // An unknown world yields 0 rather than null.
        return values == null ? 0L : values.values().stream().mapToLong(LongAdder::sum).sum();
    }

    public long getPlantHarvests(Material plant) {
        // Worlds whose map has no counter for the plant add nothing to the sum.
        return harvests.values().stream()
                .map(map -> map.get(plant))
                .filter(Objects::nonNull)
                .mapToLong(LongAdder::sum)
                .sum();
    }

    public long getHarvests(String world, Material plant) {
        Map<Material, LongAdder> values = harvests.get(world);
        LongAdder counter = values == null ? null : values.get(plant);
        return counter == null ? 0L : counter.sum();
    }

    public Map<Material, Long> getWorldBreakdown(String world) {
        Map<Material, LongAdder> values = harvests.get(world);
        if (values == null) {
            return Map.of();
        }
        Map<Material, Long> snapshot = new LinkedHashMap<>();
        // Sorting uses Material's enum order, and the LinkedHashMap keeps that order; each value
        // is the counter's sum at the moment it is copied.
        values.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> snapshot.put(entry.getKey(), entry.getValue().sum()));
        return Collections.unmodifiableMap(snapshot);
    }

    /**
     * Replaces the in-memory counters with the file's contents; without a stats.yml the current
     * counters stay as they are, and the enabled flag is not checked.
     */
    public synchronized void load() {
        File file = statsFile();
        if (!file.isFile()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        harvests.clear();
        totalHarvests.reset();
        totalPlantUnits.reset();

        ConfigurationSection worlds = yaml.getConfigurationSection("worlds");
        if (worlds != null) {
            for (String world : worlds.getKeys(false)) {
                ConfigurationSection plants = worlds.getConfigurationSection(world);
                if (plants == null) {
                    continue;
                }
                for (String key : plants.getKeys(false)) {
                    // Names that no longer match a material are skipped, so one bad key does not
                    // stop the rest from loading.
                    Material material = Material.matchMaterial(key);
                    if (material == null) {
                        continue;
                    }
                    // A negative stored count loads as 0.
                    long value = Math.max(0L, plants.getLong(key));
                    harvests.computeIfAbsent(world, ignored -> new ConcurrentHashMap<>())
                            .computeIfAbsent(material, ignored -> new LongAdder())
                            .add(value);
                    // The harvest total is rebuilt from the per-plant counts; the stored
                    // total-harvests key is not read.
                    totalHarvests.add(value);
                }
            }
        }
        // plant-units falls back to the harvest total when absent and is raised to it when lower,
        // e.g. a stored 50 with 80 harvests loads as 80.
        totalPlantUnits.add(Math.max(totalHarvests.sum(), yaml.getLong("plant-units", totalHarvests.sum())));
    }

    public synchronized void save() {
        // With statistics disabled nothing is written, so the file keeps its earlier contents.
        if (!plugin.getPluginConfig().isStatisticsEnabled()) {
            return;
        }

        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("total-harvests", totalHarvests.sum());
        yaml.set("plant-units", totalPlantUnits.sum());
        // Produces keys such as worlds.<world>.<MATERIAL_NAME>, the form load reads back.
        harvests.forEach((world, values) -> values.forEach((plant, counter) ->
                yaml.set("worlds." + world + "." + plant.name(), counter.sum())));

        try {
            if (!plugin.getDataFolder().exists()) {
                Files.createDirectories(plugin.getDataFolder().toPath());
            }
            File target = statsFile();
            File temporary = new File(plugin.getDataFolder(), "stats.yml.tmp");
            // Writing the temporary file first means an error during the write leaves the existing
            // stats.yml unchanged.
            yaml.save(temporary);
            Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            // Failures are only logged; the counters stay in memory for the next save.
            plugin.getLogger().warning("Could not save stats.yml: " + exception.getMessage());
        }
    }

    public void shutdown() {
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        // This last save runs on the calling thread, after the timer has been cancelled.
        save();
    }

    private File statsFile() {
        return new File(plugin.getDataFolder(), "stats.yml");
    }
}
