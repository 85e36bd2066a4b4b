// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A position in a world; equal blocks have the same world and coordinates. */
public interface Block {
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Material getType();
    /** A copy of the block's data. */
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setBlockData(BlockData data, boolean applyPhysics);
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    BlockState getState();
    Block getRelative(int modX, int modY, int modZ);
    Block getRelative(BlockFace face);
    Block getRelative(BlockFace face, int distance);
    boolean isBlockPowered();
    boolean isBlockIndirectlyPowered();
}
