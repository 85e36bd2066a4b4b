/*
 * Immutable result of diagnosing a plant's piston: validity, both locations, piston type, facing,
 * distance and reason.
 */
package com.zalrinia.api;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public record PistonInspection(boolean valid, Location plantLocation, Location pistonLocation, Material pistonType,
                               BlockFace facing, int distance, String reason) {}
