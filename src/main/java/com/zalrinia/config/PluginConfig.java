/*
 * Reads the plugin's configuration file into typed fields, clamping numbers into fixed ranges and
 * logging a warning whenever a value had to be moved. load() reloads the file and runs a version
 * migration, reloading again if the file was rewritten. It then reads the global scalar settings
 * and rebuilds the global plant settings, named profiles, per-world overrides and custom crop
 * definitions, in that order. Per-world getters resolve each value by checking the world entry
 * first, then the profile that world names, then the global value. A few integration and debug
 * flags are read from the plugin's live configuration on every call rather than stored by load().
 */
package com.zalrinia.config;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.model.BoneMealBehavior;
import com.zalrinia.model.CustomCropDefinition;
import com.zalrinia.model.DropDefinition;
import com.zalrinia.model.PlantSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class PluginConfig {

    /**
     * Upper bound for every scan-radius setting, whether global, profile, world, per-plant or
     * custom-crop; all of them clamp into 1..16.
     */
    public static final int MAX_PISTON_SCAN_RADIUS = 16;

    /**
     * Upper bound for pistons.column-scan-limit, which load() clamps into 1..384.
     */
    public static final int MAX_COLUMN_SCAN_LIMIT = 384;

    public enum PistonMode {
        NORMAL, STICKY, BOTH
    }

    /**
     * Categories named here are on only when both debug.enabled and their own debug.<category>
     * flag are true; any other category is on whenever debug.enabled is true.
     */
    private static final Set<String> DEBUG_CATEGORIES = Set.of(
            "growth-events", "piston-detection", "drops", "registry", "special-plants");

    /**
     * Used when neither plants.enabled nor the top-level plants key holds a list.
     */
    private static final List<String> DEFAULT_PLANTS = List.of(
            "PUMPKIN", "MELON", "BAMBOO", "SUGAR_CANE", "CAVE_VINES", "AMETHYST_CLUSTER", "CACTUS",
            "KELP", "WHEAT", "CARROTS", "POTATOES", "BEETROOTS", "NETHER_WART", "COCOA",
            "SWEET_BERRY_BUSH", "TORCHFLOWER_CROP", "PITCHER_CROP");

    private final ZalriNiaPlugin plugin;
    /**
     * Keys are lowercased at load time so that worldSettings and profileFor can match names
     * case-insensitively.
     */
    private final Map<String, ProfileSettings> profiles = new LinkedHashMap<>();
    private final Map<String, WorldSettings> worlds = new LinkedHashMap<>();
    /**
     * Lowest-priority layer in getPlantSettings, filled from plants.settings and keyed by matched
     * material.
     */
    private final Map<Material, PlantSettings> globalPlantSettings = new LinkedHashMap<>();
    /**
     * Holds only crops that are enabled and have a carrier-material that resolves.
     */
    private final List<CustomCropDefinition> customCrops = new ArrayList<>();
    /**
     * These initial values equal the defaults load() passes to the config getters, so getters
     * return the same values before the first load as after loading an empty file.
     */
    private PistonMode pistonMode = PistonMode.BOTH;
    private boolean poweredOnly;
    private boolean cachePerTick = true;
    private long pistonCacheSeconds = 3;
    private int pistonScanRadius = 1;
    private int columnScanLimit = 12;
    private boolean debugEnabled;
    /**
     * Always trimmed, uppercased and free of duplicates once it has passed through cleanPlants.
     */
    private List<String> configuredPlants = new ArrayList<>(DEFAULT_PLANTS);
    private int maxHarvestsPerTick = 250;
    private boolean loadProtectionEnabled = true;
    private double minimumTps = 17.0D;
    private double maximumMspt = 45.0D;
    private int recoverySeconds = 5;
    private int degradedHarvestsPerTick = 25;
    private boolean recoveryEnabled = true;
    private boolean scanLoadedChunksOnStartup = true;
    private boolean scanNewlyLoadedChunks = true;
    private int recoverySnapshotsPerTick = 1;
    private int recoveryPlantsPerTick = 50;
    private int maxStartupRecoveryChunks = 500;
    private boolean groupDropsByChunk = true;
    private int maxDropEntitiesPerTick = 80;
    private boolean statisticsEnabled = true;
    private int statisticsSaveIntervalSeconds = 300;
    private int defaultDiagnosticMinutes = 5;
    private int maxDiagnosticMinutes = 30;
    private boolean backupsEnabled = true;
    private int backupsToKeep = 10;

    public PluginConfig(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.plugin.reloadConfig();
        FileConfiguration config = this.plugin.getConfig();
        // Migration saves the file, so reloading makes config reflect exactly what was written.
        if (migrateConfiguration(config)) {
            this.plugin.reloadConfig();
            config = this.plugin.getConfig();
        }

        // The legacy piston-mode key is consulted only when pistons.mode is absent; a blank or
        // unknown value logs a warning where applicable and ends up as BOTH.
        this.pistonMode = parseMode(config.getString("pistons.mode", config.getString("piston-mode", "BOTH")), "pistons.mode");
        this.poweredOnly = config.getBoolean("pistons.powered-only", false);
        this.cachePerTick = config.getBoolean("pistons.cache-per-tick", true);
        // Negative values become 0 without the warning that clamp would log.
        this.pistonCacheSeconds = Math.max(0L, config.getLong("pistons.cache-seconds", 3L));
        this.pistonScanRadius = clamp("pistons.scan-radius", config.getInt("pistons.scan-radius", 1), 1, MAX_PISTON_SCAN_RADIUS);
        this.columnScanLimit = clamp("pistons.column-scan-limit", config.getInt("pistons.column-scan-limit", 12), 1, MAX_COLUMN_SCAN_LIMIT);
        this.debugEnabled = config.getBoolean("debug.enabled", false);
        this.configuredPlants = cleanPlants(readPlants(config, "plants.enabled", DEFAULT_PLANTS));
        this.maxHarvestsPerTick = clamp("performance.max-harvests-per-tick",
                config.getInt("performance.max-harvests-per-tick", 250), 1, 100000);
        this.loadProtectionEnabled = config.getBoolean("performance.load-protection.enabled", true);
        this.minimumTps = clampDouble("performance.load-protection.minimum-tps",
                config.getDouble("performance.load-protection.minimum-tps", 17.0D), 1.0D, 20.0D);
        this.maximumMspt = clampDouble("performance.load-protection.maximum-mspt",
                config.getDouble("performance.load-protection.maximum-mspt", 45.0D), 10.0D, 1000.0D);
        this.recoverySeconds = clamp("performance.load-protection.recovery-seconds",
                config.getInt("performance.load-protection.recovery-seconds", 5), 1, 300);
        // The upper bound is the max-harvests value read just above, so the degraded rate never
        // exceeds the normal rate; with max 20 and degraded 25, the result is 20 plus a warning.
        // Keep this line after the max-harvests line.
        this.degradedHarvestsPerTick = clamp("performance.load-protection.degraded-harvests-per-tick",
                config.getInt("performance.load-protection.degraded-harvests-per-tick", 25), 1, this.maxHarvestsPerTick);
        this.recoveryEnabled = config.getBoolean("recovery.enabled", true);
        this.scanLoadedChunksOnStartup = config.getBoolean("recovery.scan-loaded-chunks-on-startup", true);
        this.scanNewlyLoadedChunks = config.getBoolean("recovery.scan-newly-loaded-chunks", true);
        this.recoverySnapshotsPerTick = clamp("recovery.snapshots-per-tick",
                config.getInt("recovery.snapshots-per-tick", 1), 1, 8);
        this.recoveryPlantsPerTick = clamp("recovery.mature-plants-per-tick",
                config.getInt("recovery.mature-plants-per-tick", 50), 1, 1000);
        this.maxStartupRecoveryChunks = clamp("recovery.max-startup-chunks",
                config.getInt("recovery.max-startup-chunks", 500), 1, 100000);
        this.groupDropsByChunk = config.getBoolean("drops.group-by-chunk", true);
        this.maxDropEntitiesPerTick = clamp("drops.max-entities-per-tick",
                config.getInt("drops.max-entities-per-tick", 80), 1, 10000);
        this.statisticsEnabled = config.getBoolean("statistics.enabled", true);
        this.statisticsSaveIntervalSeconds = clamp("statistics.save-interval-seconds",
                config.getInt("statistics.save-interval-seconds", 300), 30, 86400);
        this.defaultDiagnosticMinutes = clamp("diagnostics.default-minutes",
                config.getInt("diagnostics.default-minutes", 5), 1, 120);
        // The lower bound is the default read just above, so the maximum is never below the
        // default; with default 60 and max 30, the result is 60.
        this.maxDiagnosticMinutes = clamp("diagnostics.max-minutes",
                config.getInt("diagnostics.max-minutes", 30), this.defaultDiagnosticMinutes, 240);
        this.backupsEnabled = config.getBoolean("backups.enabled", true);
        this.backupsToKeep = clamp("backups.keep", config.getInt("backups.keep", 10), 1, 100);

        // These calls must follow the scan-radius assignment, because they use pistonScanRadius as
        // the fallback radius. Each one clears its collection first, so reloading replaces entries
        // rather than adding to them.
        loadPlantSettings(config);
        loadProfiles(config);
        loadWorlds(config);
        loadCustomCrops(config);
        this.plugin.getLogger().info("Loaded piston mode "
                + this.pistonMode + ", powered-only=" + this.poweredOnly + ", cache-seconds=" + this.pistonCacheSeconds
                + ", scan-radius=" + this.pistonScanRadius + ", worlds=" + this.worlds.size()
                + ", profiles=" + this.profiles.size() + ".");
    }

    /**
     * A missing config-version counts as 0, so an unversioned file is migrated. Both deny flags
     * are overwritten with false whatever they held, and the version is set to 2 and saved. A file
     * at version 2 or above is left untouched, and the method returns false so load() skips its
     * second reload.
     */
    private boolean migrateConfiguration(FileConfiguration config) {
        int version = config.getInt("config-version", 0);
        if (version >= 2) {
            return false;
        }

        config.set("integrations.worldguard.deny-in-regions", false);
        config.set("integrations.griefprevention.deny-in-claims", false);
        config.set("config-version", 2);
        this.plugin.saveConfig();
        this.plugin.getLogger().warning("Migrated protection integration defaults: "
                + "piston harvesting is allowed in regions/claims again. The deny policies are now opt-in.");
        return true;
    }

    private void loadPlantSettings(FileConfiguration config) {
        this.globalPlantSettings.clear();
        ConfigurationSection section = config.getConfigurationSection("plants.settings");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            // Keys that do not name a material are skipped without a warning.
            Material material = Material.matchMaterial(key);
            if (material == null) {
                continue;
            }
            // If the key holds a plain value instead of a section, the section is null and
            // readPlantSettings returns defaults: the global radius, VANILLA, and no drops.
            this.globalPlantSettings.put(material, readPlantSettings(section.getConfigurationSection(key), this.pistonScanRadius));
        }
    }

    private void loadProfiles(FileConfiguration config) {
        this.profiles.clear();
        ConfigurationSection section = config.getConfigurationSection("profiles");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection profile = section.getConfigurationSection(key);
            if (profile == null) {
                continue;
            }
            // Null mode, powered-only or scan-radius means "not set" and lets lookups fall through
            // to the global value. The plants list is never null here (empty when absent), and
            // getConfiguredPlants treats an empty profile list as unset.
            this.profiles.put(key.toLowerCase(Locale.ROOT), new ProfileSettings(
                    optionalMode(profile.getString("piston-mode"), "profiles." + key + ".piston-mode"),
                    profile.contains("powered-only") ? profile.getBoolean("powered-only") : null,
                    profile.contains("scan-radius") ? clamp("profiles." + key + ".scan-radius", profile.getInt("scan-radius"), 1, MAX_PISTON_SCAN_RADIUS) : null,
                    cleanPlants(profile.getStringList("plants")),
                    readPlantSettingsMap(profile.getConfigurationSection("plant-settings"), this.pistonScanRadius)));
        }
    }

    private void loadWorlds(FileConfiguration config) {
        this.worlds.clear();
        ConfigurationSection section = config.getConfigurationSection("worlds");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection world = section.getConfigurationSection(key);
            if (world == null) {
                continue;
            }
            // A missing profile key becomes "", which profileFor treats as no profile. plants is
            // null only when the key is absent, so an explicit empty list under a world does
            // override the profile and global lists.
            this.worlds.put(key.toLowerCase(Locale.ROOT), new WorldSettings(
                    world.getBoolean("enabled", true),
                    world.getString("profile", "").toLowerCase(Locale.ROOT),
                    optionalMode(world.getString("piston-mode"), "worlds." + key + ".piston-mode"),
                    world.contains("powered-only") ? world.getBoolean("powered-only") : null,
                    world.contains("scan-radius") ? clamp("worlds." + key + ".scan-radius", world.getInt("scan-radius"), 1, MAX_PISTON_SCAN_RADIUS) : null,
                    world.contains("plants") ? cleanPlants(world.getStringList("plants")) : null,
                    readPlantSettingsMap(world.getConfigurationSection("plant-settings"), this.pistonScanRadius)));
        }
    }

    private void loadCustomCrops(FileConfiguration config) {
        this.customCrops.clear();
        ConfigurationSection section = config.getConfigurationSection("custom-crops");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection crop = section.getConfigurationSection(key);
            // Disabled crops are skipped before any validation, so they never produce warnings.
            if (crop == null || !crop.getBoolean("enabled", true)) {
                continue;
            }
            Material carrier = Material.matchMaterial(crop.getString("carrier-material", ""));
            if (carrier == null) {
                this.plugin.getLogger().warning("Custom crop " + key + " has an invalid carrier-material.");
                continue;
            }
            // The display material falls back to the carrier's own name, and the reset material
            // falls back to AIR.
            Material display = Material.matchMaterial(crop.getString("display-material", carrier.name()));
            Material reset = Material.matchMaterial(crop.getString("reset-material", "AIR"));
            // Duplicate ids are dropped in first-seen order. mature-age is -1 when absent, and the
            // radius defaults to the global scan radius before being clamped.
            this.customCrops.add(new CustomCropDefinition(
                    key,
                    crop.getString("provider", "GENERIC"),
                    new LinkedHashSet<>(crop.getStringList("ids")),
                    carrier,
                    crop.getInt("mature-age", -1),
                    display,
                    reset,
                    clamp("custom-crops." + key + ".scan-radius", crop.getInt("scan-radius", this.pistonScanRadius), 1, MAX_PISTON_SCAN_RADIUS),
                    parseDrops(crop.getStringList("drops"), "custom-crops." + key + ".drops")));
        }
    }

    /**
     * A missing section yields an empty immutable map, so callers can use containsKey and get
     * without null checks. The result is unmodifiable either way.
     */
    private Map<Material, PlantSettings> readPlantSettingsMap(ConfigurationSection section, int defaultRadius) {
        if (section == null) {
            return Map.of();
        }
        Map<Material, PlantSettings> result = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Material material = Material.matchMaterial(key);
            if (material != null) {
                result.put(material, readPlantSettings(section.getConfigurationSection(key), defaultRadius));
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * A null section produces the same defaults as an omitted entry; the bone-meal text is matched
     * case-insensitively.
     */
    private PlantSettings readPlantSettings(ConfigurationSection section, int defaultRadius) {
        if (section == null) {
            return new PlantSettings(defaultRadius, BoneMealBehavior.VANILLA, List.of());
        }
        // getCurrentPath gives the full dotted path, so warnings name the exact entry, for example
        // plants.settings.WHEAT.scan-radius.
        int radius = clamp(section.getCurrentPath() + ".scan-radius",
                section.getInt("scan-radius", defaultRadius), 1, MAX_PISTON_SCAN_RADIUS);
        BoneMealBehavior behavior;
        try {
            behavior = BoneMealBehavior.valueOf(section.getString("bone-meal", "VANILLA").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            this.plugin.getLogger().warning("Invalid bone-meal behavior at " + section.getCurrentPath() + "; using VANILLA.");
            behavior = BoneMealBehavior.VANILLA;
        }
        return new PlantSettings(radius, behavior,
                parseDrops(section.getStringList("drops"), section.getCurrentPath() + ".drops"));
    }

    /**
     * Entries that DropDefinition.parse rejects are logged with their path and dropped, and the
     * rest keep their order. The returned list cannot be modified.
     */
    private List<DropDefinition> parseDrops(List<String> entries, String path) {
        List<DropDefinition> result = new ArrayList<>();
        for (String entry : entries) {
            DropDefinition.parse(entry).ifPresentOrElse(result::add,
                    () -> this.plugin.getLogger().warning("Invalid drop definition at " + path + ": " + entry));
        }
        return List.copyOf(result);
    }

    public PistonMode getPistonMode() {
        return this.pistonMode;
    }

    public PistonMode getPistonMode(World world) {
        return getPistonMode(world.getName());
    }

    /**
     * Resolution order: an explicit world mode, then the mode of that world's profile, then the
     * global mode. A world with no entry goes straight to the global mode, because profileFor
     * returns null for a null world.
     */
    public PistonMode getPistonMode(String worldName) {
        WorldSettings world = worldSettings(worldName);
        if (world != null && world.pistonMode() != null) {
            return world.pistonMode();
        }
        ProfileSettings profile = profileFor(world);
        return profile != null && profile.pistonMode() != null ? profile.pistonMode() : this.pistonMode;
    }

    /**
     * Same world, profile, global layering as getPistonMode.
     */
    public boolean isPoweredOnly(World world) {
        WorldSettings settings = worldSettings(world.getName());
        if (settings != null && settings.poweredOnly() != null) {
            return settings.poweredOnly();
        }
        ProfileSettings profile = profileFor(settings);
        return profile != null && profile.poweredOnly() != null ? profile.poweredOnly() : this.poweredOnly;
    }

    public boolean isPoweredOnly() {
        return this.poweredOnly;
    }

    /**
     * Same layering; the world and profile radii were already clamped into 1..16 at load time.
     */
    public int getPistonScanRadius(World world) {
        WorldSettings settings = worldSettings(world.getName());
        if (settings != null && settings.scanRadius() != null) {
            return settings.scanRadius();
        }
        ProfileSettings profile = profileFor(settings);
        return profile != null && profile.scanRadius() != null ? profile.scanRadius() : this.pistonScanRadius;
    }

    /**
     * Each layer replaces the whole PlantSettings, with no field-by-field merging: the global
     * entry (or a default using this world's resolved radius), then the profile's entry, then the
     * world's entry. A world entry that sets only bone-meal therefore gets the global
     * pistonScanRadius, not the world's scan-radius override.
     */
    public PlantSettings getPlantSettings(World world, Material material) {
        // When the plant registry is not yet available, or normalization returns null, the raw
        // material is used as the lookup key.
        Material normalized = this.plugin.getPlantRegistry() == null ? material : this.plugin.getPlantRegistry().normalizeInputMaterial(material);
        Material key = normalized == null ? material : normalized;
        // The fallback is built on every call, so getPistonScanRadius runs even when a global
        // entry exists.
        PlantSettings base = this.globalPlantSettings.getOrDefault(key,
                new PlantSettings(getPistonScanRadius(world), BoneMealBehavior.VANILLA, List.of()));
        WorldSettings worldSettings = worldSettings(world.getName());
        ProfileSettings profile = profileFor(worldSettings);
        if (profile != null && profile.plantSettings().containsKey(key)) {
            base = profile.plantSettings().get(key);
        }
        if (worldSettings != null && worldSettings.plantSettings().containsKey(key)) {
            base = worldSettings.plantSettings().get(key);
        }
        return base;
    }

    /**
     * Worlds with no entry under worlds are enabled.
     */
    public boolean isWorldEnabled(World world) {
        WorldSettings settings = worldSettings(world.getName());
        return settings == null || settings.enabled();
    }

    public List<String> getConfiguredPlants() {
        return List.copyOf(this.configuredPlants);
    }

    /**
     * A world's list wins even when it is empty, while a profile's list counts only when it is
     * non-empty. Each returned list is an independent immutable copy.
     */
    public List<String> getConfiguredPlants(World world) {
        WorldSettings settings = worldSettings(world.getName());
        if (settings != null && settings.plants() != null) {
            return List.copyOf(settings.plants());
        }
        ProfileSettings profile = profileFor(settings);
        if (profile != null && profile.plants() != null && !profile.plants().isEmpty()) {
            return List.copyOf(profile.plants());
        }
        return getConfiguredPlants();
    }

    /**
     * The category flag is read from the current in-memory configuration on each call, not from
     * values captured by load().
     */
    public boolean isDebugEnabled(String category) {
        return this.debugEnabled
                && (!DEBUG_CATEGORIES.contains(category) || this.plugin.getConfig().getBoolean("debug." + category, false));
    }

    /**
     * Null resets the mode to BOTH. The change lives only in memory until save() writes it.
     */
    public void setPistonMode(PistonMode mode) {
        this.pistonMode = mode == null ? PistonMode.BOTH : mode;
    }

    /**
     * Only pistons.mode is written back; every other in-memory field stays as it was loaded.
     */
    public void save() {
        this.plugin.getConfig().set("pistons.mode", this.pistonMode.name());
        this.plugin.saveConfig();
    }

    /**
     * The cleaned list is both stored and written, so the file and memory hold the same normalized
     * names.
     */
    public void savePlants(List<String> plants) {
        this.configuredPlants = cleanPlants(plants);
        this.plugin.getConfig().set("plants.enabled", this.configuredPlants);
        this.plugin.saveConfig();
    }

    public boolean isCachePerTick() {
        return this.cachePerTick;
    }

    public long getPistonCacheSeconds() {
        return this.pistonCacheSeconds;
    }

    public int getPistonScanRadius() {
        return this.pistonScanRadius;
    }

    public int getColumnScanLimit() {
        return this.columnScanLimit;
    }

    public int getMaxHarvestsPerTick() {
        return this.maxHarvestsPerTick;
    }

    public boolean isLoadProtectionEnabled() {
        return this.loadProtectionEnabled;
    }

    public double getMinimumTps() {
        return this.minimumTps;
    }

    public double getMaximumMspt() {
        return this.maximumMspt;
    }

    public int getRecoverySeconds() {
        return this.recoverySeconds;
    }

    public int getDegradedHarvestsPerTick() {
        return this.degradedHarvestsPerTick;
    }

    public boolean isRecoveryEnabled() {
        return this.recoveryEnabled;
    }

    public boolean scanLoadedChunksOnStartup() {
        return this.scanLoadedChunksOnStartup;
    }

    public boolean scanNewlyLoadedChunks() {
        return this.scanNewlyLoadedChunks;
    }

    public int getRecoverySnapshotsPerTick() {
        return this.recoverySnapshotsPerTick;
    }

    public int getRecoveryPlantsPerTick() {
        return this.recoveryPlantsPerTick;
    }

    public int getMaxStartupRecoveryChunks() {
        return this.maxStartupRecoveryChunks;
    }

    public boolean isGroupDropsByChunk() {
        return this.groupDropsByChunk;
    }

    public int getMaxDropEntitiesPerTick() {
        return this.maxDropEntitiesPerTick;
    }

    public boolean isStatisticsEnabled() {
        return this.statisticsEnabled;
    }

    public int getStatisticsSaveIntervalSeconds() {
        return this.statisticsSaveIntervalSeconds;
    }

    public int getDefaultDiagnosticMinutes() {
        return this.defaultDiagnosticMinutes;
    }

    public int getMaxDiagnosticMinutes() {
        return this.maxDiagnosticMinutes;
    }

    public boolean isBackupsEnabled() {
        return this.backupsEnabled;
    }

    public int getBackupsToKeep() {
        return this.backupsToKeep;
    }

    /**
     * These integration flags are read live on each call, so edits to the in-memory configuration
     * take effect without a load().
     */
    public boolean isWorldGuardEnabled() {
        return this.plugin.getConfig().getBoolean("integrations.worldguard.enabled", true);
    }

    public boolean denyInWorldGuardRegions() {
        return this.plugin.getConfig().getBoolean("integrations.worldguard.deny-in-regions", false);
    }

    public boolean isGriefPreventionEnabled() {
        return this.plugin.getConfig().getBoolean("integrations.griefprevention.enabled", true);
    }

    public boolean denyInGriefPreventionClaims() {
        return this.plugin.getConfig().getBoolean("integrations.griefprevention.deny-in-claims", false);
    }

    public boolean isItemsAdderEnabled() {
        return this.plugin.getConfig().getBoolean("integrations.itemsadder.enabled", true);
    }

    public boolean isCustomCropsEnabled() {
        return this.plugin.getConfig().getBoolean("integrations.customcrops.enabled", true);
    }

    public List<CustomCropDefinition> getCustomCrops() {
        return List.copyOf(this.customCrops);
    }

    /**
     * Returned names are the lowercased keys, not the spelling used in the file.
     */
    public Set<String> getConfiguredWorlds() {
        return Set.copyOf(this.worlds.keySet());
    }

    public Set<String> getConfiguredProfiles() {
        return Set.copyOf(this.profiles.keySet());
    }

    /**
     * Sets are copied, so a later load() does not alter a snapshot already taken. Plants become a
     * set, so their order is not kept.
     */
    public Snapshot snapshot() {
        return new Snapshot(this.pistonMode, this.poweredOnly, this.cachePerTick, this.pistonCacheSeconds,
                this.pistonScanRadius, this.columnScanLimit, Set.copyOf(this.configuredPlants),
                Set.copyOf(this.worlds.keySet()), Set.copyOf(this.profiles.keySet()),
                this.maxHarvestsPerTick, this.groupDropsByChunk, this.maxDropEntitiesPerTick);
    }

    /**
     * The query is lowercased to match the keys stored by loadWorlds.
     */
    private WorldSettings worldSettings(String worldName) {
        return this.worlds.get(worldName.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns null for a missing world or a blank profile name. A name with no matching profile
     * also yields null through the map lookup.
     */
    private ProfileSettings profileFor(WorldSettings world) {
        return world == null || world.profile().isBlank() ? null : this.profiles.get(world.profile());
    }

    private PistonMode parseMode(String input, String path) {
        PistonMode result = optionalMode(input, path);
        return result == null ? PistonMode.BOTH : result;
    }

    /**
     * Null or blank input returns null with no warning. Unknown text logs a warning with its path
     * and also returns null, leaving the caller to decide the fallback.
     */
    private PistonMode optionalMode(String input, String path) {
        if (input == null || input.isBlank()) {
            return null;
        }
        try {
            return PistonMode.valueOf(input.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            this.plugin.getLogger().warning("Invalid piston mode at " + path + ": " + input + ".");
            return null;
        }
    }

    /**
     * The top-level plants key is read only when the given path does not hold a list. Anything
     * that is not a list, such as a single string, falls through to the fallback.
     */
    private List<String> readPlants(FileConfiguration config, String path, List<String> fallback) {
        if (config.isList(path)) {
            return config.getStringList(path);
        }
        if (config.isList("plants")) {
            return config.getStringList("plants");
        }
        return fallback;
    }

    /**
     * For example, [" wheat", "WHEAT", "", null, "Carrots"] becomes ["WHEAT", "CARROTS"]; the
     * LinkedHashSet keeps first-seen order while dropping duplicates.
     */
    private List<String> cleanPlants(List<String> plants) {
        Set<String> clean = new LinkedHashSet<>();
        if (plants != null) {
            for (String plant : plants) {
                if (plant == null || plant.isBlank()) {
                    continue;
                }
                clean.add(plant.trim().toUpperCase(Locale.ROOT));
            }
        }
        return new ArrayList<>(clean);
    }

    /**
     * For example, 0 in range 1..16 becomes 1 and 40 becomes 16, each with a warning naming the
     * path. A value already in range is returned without logging.
     */
    private int clamp(String path, int value, int minimum, int maximum) {
        int clamped = Math.max(minimum, Math.min(maximum, value));
        if (clamped != value) {
            this.plugin.getLogger().warning(path + " was outside the safe range; using " + clamped + ".");
        }
        return clamped;
    }

    /**
     * Double.compare is used for the out-of-range test, and a warning is logged only when the
     * value was actually moved.
     */
    private double clampDouble(String path, double value, double minimum, double maximum) {
        double clamped = Math.max(minimum, Math.min(maximum, value));
        if (Double.compare(clamped, value) != 0) {
            this.plugin.getLogger().warning(path + " was outside the safe range; using " + clamped + ".");
        }
        return clamped;
    }

    /**
     * Null components mean the profile does not set that value. plantSettings is never null
     * because readPlantSettingsMap returns an empty map.
     */
    private record ProfileSettings(PistonMode pistonMode, Boolean poweredOnly, Integer scanRadius,
            List<String> plants, Map<Material, PlantSettings> plantSettings) {
    }

    /**
     * enabled and profile always have values. The nullable components follow the same "not set"
     * rule as in ProfileSettings.
     */
    private record WorldSettings(boolean enabled, String profile, PistonMode pistonMode, Boolean poweredOnly,
            Integer scanRadius, List<String> plants, Map<Material, PlantSettings> plantSettings) {
    }

    /**
     * An immutable view of the global settings plus the configured world and profile names, taken
     * at the moment snapshot() is called.
     */
    public record Snapshot(PistonMode pistonMode, boolean poweredOnly, boolean cachePerTick, long cacheSeconds,
            int scanRadius, int columnScanLimit, Set<String> plants, Set<String> worlds, Set<String> profiles,
            int maxHarvestsPerTick, boolean groupedDrops, int maxDropEntitiesPerTick) {
    }
}
