// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Waterlogged;

public interface AmethystCluster extends Directional, Waterlogged {}
