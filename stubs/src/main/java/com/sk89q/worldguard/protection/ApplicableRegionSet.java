// Stand-in for the WorldGuard plugin (stubs/): not its code.
package com.sk89q.worldguard.protection;

import java.util.List;

public class ApplicableRegionSet {
    private final List<String> regionIds;

    public ApplicableRegionSet(List<String> regionIds) { this.regionIds = List.copyOf(regionIds); }

    public int size() { return regionIds.size(); }
}
