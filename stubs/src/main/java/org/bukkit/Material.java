// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.block.data.BlockData;
import standin.StandInBlockData;

/** The materials this stand-in knows: "B" a block, "I" an item, "BI" both; then the item stack size. */
public enum Material {
    AIR("BI", 0), CAVE_AIR("B", 0), VOID_AIR("B", 0),
    // ground and plain blocks
    STONE("BI"), COBBLESTONE("BI"), BEDROCK("BI"), DIRT("BI"), GRASS_BLOCK("BI"), FARMLAND("BI"),
    SAND("BI"), GRAVEL("BI"), SOUL_SAND("BI"), MOSS_BLOCK("BI"), OBSIDIAN("BI"), GLASS("BI"),
    OAK_LOG("BI"), OAK_PLANKS("BI"), JUNGLE_LOG("BI"), REDSTONE_BLOCK("BI"), BUDDING_AMETHYST("BI"),
    LIME_CONCRETE("BI"), RED_CONCRETE("BI"), NOTE_BLOCK("BI"), TRIPWIRE("B"), WATER("B"), LAVA("B"),
    // pistons
    PISTON("BI"), STICKY_PISTON("BI"), PISTON_HEAD("B"), MOVING_PISTON("B"),
    // crops and plants (blocks)
    WHEAT("BI"), CARROTS("B"), POTATOES("B"), BEETROOTS("B"), NETHER_WART("BI"), COCOA("B"),
    SWEET_BERRY_BUSH("B"), TORCHFLOWER_CROP("B"), TORCHFLOWER("BI"), PITCHER_CROP("B"), PITCHER_PLANT("BI"),
    SUGAR_CANE("BI"), BAMBOO("BI"), BAMBOO_SAPLING("B"), CACTUS("BI"), KELP("BI"), KELP_PLANT("B"),
    PUMPKIN("BI"), MELON("BI"), PUMPKIN_STEM("B"), MELON_STEM("B"), ATTACHED_PUMPKIN_STEM("B"), ATTACHED_MELON_STEM("B"),
    CAVE_VINES("B"), CAVE_VINES_PLANT("B"),
    SMALL_AMETHYST_BUD("BI"), MEDIUM_AMETHYST_BUD("BI"), LARGE_AMETHYST_BUD("BI"), AMETHYST_CLUSTER("BI"),
    // items
    WHEAT_SEEDS("I"), CARROT("I"), POTATO("I"), POISONOUS_POTATO("I"), BEETROOT("I"), BEETROOT_SEEDS("I"),
    MELON_SLICE("I"), MELON_SEEDS("I"), PUMPKIN_SEEDS("I"), SWEET_BERRIES("I"), GLOW_BERRIES("I"), COCOA_BEANS("I"),
    AMETHYST_SHARD("I"), TORCHFLOWER_SEEDS("I"), PITCHER_POD("I"), BONE_MEAL("I"), STICK("I"),
    DIAMOND("I"), EMERALD("I"), IRON_INGOT("I"), GOLD_INGOT("I"), ARROW("I"), BOOK("I"), COMPASS("I"),
    NETHER_STAR("I"), LIME_DYE("I"), ENDER_PEARL("I", 16), EGG("I", 16), SNOWBALL("I", 16), BUCKET("I", 16),
    WATER_BUCKET("I", 1), DIAMOND_HOE("I", 1), DIAMOND_SWORD("I", 1);

    private static final Map<String, Material> BY_NAME = new HashMap<>();
    static {
        for (Material material : values()) BY_NAME.put(material.name(), material);
    }

    private final boolean block;
    private final int maxStackSize;

    Material(String kind) { this(kind, 64); }

    Material(String kind, int maxStackSize) {
        this.block = kind.contains("B");
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public boolean isBlock() { return block; }
    public int getMaxStackSize() { return maxStackSize; }

    /** The block data of this block with default values; IllegalArgumentException for an item. */
    public BlockData createBlockData() { return StandInBlockData.create(this); }

    /** Case-insensitive; accepts a "minecraft:" prefix and spaces for '_'; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        // Trims and upper-cases before stripping the prefix, so surrounding spaces and an
        // upper-case MINECRAFT: prefix are accepted here. Bukkit does not trim and strips only a
        // lower-case minecraft: prefix before upper-casing, so for example " wheat" becomes _WHEAT
        // there and is not found.
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        key = key.replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(key);
    }
}
