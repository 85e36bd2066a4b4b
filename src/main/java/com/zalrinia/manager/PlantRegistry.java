/*
 * Tracks which plant materials are enabled, globally and per world, and maps related block and
 * item materials onto one canonical plant key. The constructor fills the supported-plant table and
 * an ordinal-indexed lookup array once. The non-Normalized checks pass input through
 * normalizeInputMaterial first, so seeds, items and plant-part blocks resolve to the same key as
 * the crop block. load reads the configured list into the global set. Per-world sets are read
 * lazily from config and cached by lowercased world name, and load, save, addPlant and removePlant
 * clear that cache.
 */
package com.zalrinia.manager;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.model.PlantType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.World;

public class PlantRegistry {

    private final ZalriNiaPlugin plugin;
    /**
     * Global enabled set; it only ever holds canonical keys, so lookups against it need normalized
     * input.
     */
    private final Set<Material> plants = EnumSet.noneOf(Material.class);
    /**
     * Per-world cache keyed by lowercased world name. getPlants(World) fills it lazily, and it is
     * emptied whenever the plant list may have changed.
     */
    private final Map<String, Set<Material>> plantsByWorld = new HashMap<>();
    private final Map<Material, PlantType> supportedPlants = new EnumMap<>(Material.class);
    /**
     * Indexed by Material.ordinal(). A slot holds the canonical key for that material, or null if
     * the material is not a plant this registry knows.
     */
    private final Material[] normalizedByOrdinal = new Material[Material.values().length];
    /**
     * Keys of supportedPlants kept as their own set, so getSupportedPlants can return a read-only
     * view and buildNormalizeCache can iterate them.
     */
    private final Set<Material> supportedPlantKeys = EnumSet.noneOf(Material.class);

    public PlantRegistry(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
        // Must run after registerDefaults, because the cache seeds its identity entries from
        // supportedPlantKeys.
        registerDefaults();
        buildNormalizeCache();
    }

    /**
     * Rebuilds the global set from config. Entries that Material.matchMaterial cannot resolve, or
     * that do not normalize to a supported plant, are logged and skipped. For example, "carrot"
     * matches the CARROT item, which normalizes to CARROTS, so CARROTS is stored.
     */
    public void load() {
        plants.clear();
        // Per-world results also come from config, which may have been reloaded, so they are
        // recomputed on demand.
        plantsByWorld.clear();

        List<String> configured = plugin.getPluginConfig().getConfiguredPlants();

        for (String entry : configured) {
            Material material = Material.matchMaterial(entry);

            if (material == null) {
                plugin.getLogger().warning("Invalid material in plants list: " + entry);
                continue;
            }

            Material normalized = normalizeInputMaterial(material);

            if (normalized == null) {
                plugin.getLogger().warning("Unsupported plant in plants list: " + entry);
                continue;
            }

            plants.add(normalized);
        }

        plugin.getDebugService().log("registry", "Loaded " + plants.size() + " registered plants.");
    }

    /**
     * Writes canonical enum names back to config (CARROTS rather than CARROT), then drops the
     * per-world cache so later lookups re-read config.
     */
    public void save() {
        plugin.getPluginConfig().savePlants(
                plants.stream()
                        .map(Enum::name)
                        .collect(Collectors.toList())
        );
        plantsByWorld.clear();
    }

    public boolean addPlant(Material material) {
        Material normalized = normalizeInputMaterial(material);
        if (normalized == null) return false;

        // EnumSet.add returns false for a key already present, so the cache is only cleared on a
        // real change. Adding CARROT when CARROTS is enabled returns false.
        boolean changed = plants.add(normalized);
        if (changed) {
            plantsByWorld.clear();
        }
        return changed;
    }

    public boolean removePlant(Material material) {
        Material normalized = normalizeInputMaterial(material);
        if (normalized == null) return false;

        boolean changed = plants.remove(normalized);
        if (changed) {
            plantsByWorld.clear();
        }
        return changed;
    }

    public boolean isRegistered(Material material) {
        Material normalized = normalizeInputMaterial(material);
        return normalized != null && plants.contains(normalized);
    }

    /**
     * For a world disabled in config nothing counts as registered; a null world falls back to the
     * global set.
     */
    public boolean isRegistered(Material material, World world) {
        Material normalized = normalizeInputMaterial(material);
        return normalized != null && getPlants(world).contains(normalized);
    }

    /**
     * Skips normalization, so callers must pass a key already returned by normalizeInputMaterial.
     * Passing CARROT here reads as unregistered even when CARROTS is enabled.
     */
    public boolean isRegisteredNormalized(Material normalizedMaterial) {
        return normalizedMaterial != null && plants.contains(normalizedMaterial);
    }

    public boolean isRegisteredNormalized(Material normalizedMaterial, World world) {
        return normalizedMaterial != null && getPlants(world).contains(normalizedMaterial);
    }

    public Set<Material> getPlants() {
        return Collections.unmodifiableSet(plants);
    }

    /**
     * A null world returns the global set and a disabled world returns an empty set. Otherwise the
     * lowercased name is the cache key, so world names that differ only in case share one entry.
     */
    public Set<Material> getPlants(World world) {
        if (world == null || !plugin.getPluginConfig().isWorldEnabled(world)) {
            return world == null ? getPlants() : Set.of();
        }
        return plantsByWorld.computeIfAbsent(
                world.getName().toLowerCase(Locale.ROOT),
                ignored -> loadWorldPlants(world)
        );
    }

    /**
     * Unlike load, unmatched or unsupported entries are dropped without logging: a null from
     * matchMaterial also normalizes to null. The result is read-only because the cache shares it.
     */
    private Set<Material> loadWorldPlants(World world) {
        List<String> configured = plugin.getPluginConfig().getConfiguredPlants(world);
        Set<Material> result = EnumSet.noneOf(Material.class);
        for (String entry : configured) {
            Material material = Material.matchMaterial(entry);
            Material normalized = normalizeInputMaterial(material);
            if (normalized != null) {
                result.add(normalized);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    public Set<Material> getSupportedPlants() {
        return Collections.unmodifiableSet(supportedPlantKeys);
    }

    public boolean isSupportedPlant(Material material) {
        return normalizeInputMaterial(material) != null;
    }

    public boolean isStageBased(Material material) {
        PlantType type = getPlantType(material);
        return type != null && type.stageBased();
    }

    public boolean isStageBasedNormalized(Material normalizedMaterial) {
        PlantType type = normalizedMaterial == null ? null : supportedPlants.get(normalizedMaterial);
        return type != null && type.stageBased();
    }

    public boolean hasSpecialHandling(Material material) {
        PlantType type = getPlantType(material);
        return type != null && type.specialHandling();
    }

    /**
     * Unsupported input comes back unchanged. Supported input maps to its registered display
     * material, e.g. CAVE_VINES_PLANT → CAVE_VINES → GLOW_BERRIES.
     */
    public Material getDisplayMaterial(Material material) {
        PlantType type = getPlantType(material);
        return type == null ? material : type.displayMaterial();
    }

    public PlantType getPlantType(Material material) {
        Material normalized = normalizeInputMaterial(material);
        if (normalized == null) return null;
        return supportedPlants.get(normalized);
    }

    /**
     * Array lookup by ordinal instead of a map. It returns null for null input, for an ordinal
     * outside the array, or for a material with no slot set.
     */
    public Material normalizeInputMaterial(Material material) {
        if (material == null) return null;
        int ordinal = material.ordinal();
        return ordinal >= 0 && ordinal < normalizedByOrdinal.length
                ? normalizedByOrdinal[ordinal]
                : null;
    }

    /**
     * Arguments are block key, display material, stageBased and specialHandling. Seven entries are
     * stage-based and three (amethyst cluster, torchflower crop, pitcher crop) have special
     * handling.
     */
    private void registerDefaults() {
        register(Material.PUMPKIN, Material.PUMPKIN, false, false);
        register(Material.MELON, Material.MELON, false, false);
        register(Material.BAMBOO, Material.BAMBOO, false, false);
        register(Material.SUGAR_CANE, Material.SUGAR_CANE, false, false);
        register(Material.CAVE_VINES, Material.GLOW_BERRIES, false, false);
        register(Material.AMETHYST_CLUSTER, Material.AMETHYST_CLUSTER, false, true);
        register(Material.CACTUS, Material.CACTUS, false, false);
        register(Material.KELP, Material.KELP, false, false);
        register(Material.WHEAT, Material.WHEAT_SEEDS, true, false);
        register(Material.CARROTS, Material.CARROT, true, false);
        register(Material.POTATOES, Material.POTATO, true, false);
        register(Material.BEETROOTS, Material.BEETROOT_SEEDS, true, false);
        register(Material.NETHER_WART, Material.NETHER_WART, true, false);
        register(Material.COCOA, Material.COCOA_BEANS, true, false);
        register(Material.SWEET_BERRY_BUSH, Material.SWEET_BERRIES, true, false);
        register(Material.TORCHFLOWER_CROP, Material.TORCHFLOWER_SEEDS, false, true);
        register(Material.PITCHER_CROP, Material.PITCHER_POD, false, true);
    }

    private void register(Material key, Material displayMaterial, boolean stageBased, boolean specialHandling) {
        supportedPlants.put(key, new PlantType(key, displayMaterial, stageBased, specialHandling));
        supportedPlantKeys.add(key);
    }

    /**
     * First maps every supported key to itself, then points aliases (seeds, items, lower plant
     * parts, sapling) at their key. For example, KELP_PLANT → KELP and BAMBOO_SAPLING → BAMBOO.
     */
    private void buildNormalizeCache() {
        for (Material material : supportedPlantKeys) {
            normalizedByOrdinal[material.ordinal()] = material;
        }
        map(Material.WHEAT_SEEDS, Material.WHEAT);
        map(Material.CARROT, Material.CARROTS);
        map(Material.POTATO, Material.POTATOES);
        map(Material.BEETROOT_SEEDS, Material.BEETROOTS);
        map(Material.COCOA_BEANS, Material.COCOA);
        map(Material.SWEET_BERRIES, Material.SWEET_BERRY_BUSH);
        map(Material.GLOW_BERRIES, Material.CAVE_VINES);
        map(Material.CAVE_VINES_PLANT, Material.CAVE_VINES);
        map(Material.KELP_PLANT, Material.KELP);
        map(Material.BAMBOO_SAPLING, Material.BAMBOO);
        map(Material.TORCHFLOWER_SEEDS, Material.TORCHFLOWER_CROP);
        map(Material.PITCHER_POD, Material.PITCHER_CROP);
    }

    /**
     * Overwrites the slot, so a later mapping for the same input replaces an earlier one.
     */
    private void map(Material input, Material normalized) {
        normalizedByOrdinal[input.ordinal()] = normalized;
    }
}
