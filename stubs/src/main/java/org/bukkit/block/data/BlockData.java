// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    /** "minecraft:wheat[age=7]" */
    String getAsString();

    BlockData clone();
}
