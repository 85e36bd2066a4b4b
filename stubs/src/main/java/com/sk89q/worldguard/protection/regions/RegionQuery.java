// Stand-in for the WorldGuard plugin (stubs/): not its code.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import standin.OptionalPlugins;

public class RegionQuery {
    /** The regions (added by the console line region) that contain the location's block. */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        return new ApplicableRegionSet(OptionalPlugins.regionsAt(location.getWorldName(),
                (int) Math.floor(location.getX()), (int) Math.floor(location.getY()),
                (int) Math.floor(location.getZ())));
    }
}
