// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Piston extends Directional {}
