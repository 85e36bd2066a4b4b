// Stand-in for the WorldEdit plugin (stubs/): not its code.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public class BukkitAdapter {
    private BukkitAdapter() {}

    public static Location adapt(org.bukkit.Location location) {
        String world = location.getWorld() == null ? null : location.getWorld().getName();
        return new Location(world, location.getX(), location.getY(), location.getZ());
    }
}
