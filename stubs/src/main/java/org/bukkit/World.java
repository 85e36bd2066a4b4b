// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    UUID getUID();
    int getMinHeight();
    /** Exclusive upper bound of block heights. */
    int getMaxHeight();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Chunk getChunkAt(int x, int z);
    boolean isChunkLoaded(int x, int z);
    Chunk[] getLoadedChunks();
    /** Drops the item at the location (the stand-in records it for the console line items). */
    void dropItemNaturally(Location location, ItemStack item);
}
