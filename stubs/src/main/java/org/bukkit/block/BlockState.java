// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** A snapshot of a block's type and data at one position. */
public interface BlockState {
    Block getBlock();
    Material getType();
    /** A copy of the snapshot's data. */
    BlockData getBlockData();
}
