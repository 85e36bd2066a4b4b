// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    enum Half { TOP, BOTTOM }

    Half getHalf();
}
