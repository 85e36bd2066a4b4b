// Stand-in for the WorldEdit plugin (stubs/): not its code.
package com.sk89q.worldedit.util;

/**
 * Keeps a world name, where WorldEdit's Location keeps an Extent.
 */
public class Location {
    private final String worldName;
    private final double x, y, z;

    public Location(String worldName, double x, double y, double z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getWorldName() { return worldName; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
