// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface CaveVinesPlant extends BlockData {
    boolean hasBerries();
    void setBerries(boolean berries);
}
