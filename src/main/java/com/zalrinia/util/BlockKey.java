package com.zalrinia.util;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Position of a block by world name and coordinates; safe as a map key and off the main thread,
 * since it keeps no reference to the world or the block.
 */
public record BlockKey(String world, int x, int y, int z) {

    public static BlockKey of(Block block) {
        return new BlockKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    public static BlockKey of(Location location) {
        // Block coordinates floor the location, so x 1.2 and 1.9 give the same key. A location
        // without a world throws here.
        return new BlockKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
