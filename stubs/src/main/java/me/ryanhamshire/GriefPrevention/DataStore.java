// Stand-in for the GriefPrevention plugin (stubs/): not its code.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Location;
import standin.OptionalPlugins;

public class DataStore {
    /** The claim (added by the console line claim) holding the location's block, or null. Claims span all heights. */
    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
        if (location == null || location.getWorld() == null) return null;
        return OptionalPlugins.claimAt(location.getWorld().getName(), location.getBlockX(), location.getBlockZ());
    }
}
