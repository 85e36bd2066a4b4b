/*
 * Sorts plant keys into menu filter categories: a fixed column set, a fixed special set, and
 * everything else as crops. ALL matches any material.
 */
package com.zalrinia.model;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;

public enum PlantCategory {
    ALL,
    CROPS,
    COLUMNS,
    SPECIAL;

    private static final Set<Material> COLUMN_PLANTS = EnumSet.of(
            Material.BAMBOO,
            Material.SUGAR_CANE,
            Material.CACTUS,
            Material.KELP
    );

    private static final Set<Material> SPECIAL_PLANTS = EnumSet.of(
            Material.AMETHYST_CLUSTER,
            Material.CAVE_VINES,
            Material.TORCHFLOWER_CROP,
            Material.PITCHER_CROP,
            Material.PUMPKIN,
            Material.MELON
    );

    /**
     * Columns are checked before special plants. Any material in neither set, including an
     * unsupported one or null, falls into CROPS.
     */
    public static PlantCategory of(Material material) {
        if (COLUMN_PLANTS.contains(material)) {
            return COLUMNS;
        }
        if (SPECIAL_PLANTS.contains(material)) {
            return SPECIAL;
        }
        return CROPS;
    }

    /**
     * of never returns ALL, so only ALL matches everything. CROPS.includes(WHEAT) is true and
     * SPECIAL.includes(WHEAT) is false.
     */
    public boolean includes(Material material) {
        return this == ALL || of(material) == this;
    }
}
