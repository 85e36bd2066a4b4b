// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Ageable;

public interface CaveVines extends Ageable, CaveVinesPlant {}
