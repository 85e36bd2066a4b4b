// Stand-in for the CustomCrops plugin (stubs/): not its code.
package net.momirealms.customcrops.api;

import org.bukkit.Location;
import standin.OptionalPlugins;

public class CustomCropsAPI {
    private static final CustomCropsAPI INSTANCE = new CustomCropsAPI();

    private CustomCropsAPI() {}

    public static CustomCropsAPI getInstance() { return INSTANCE; }

    /** The crop set at that block by the console line custom-id, or null. */
    public CustomCrop getCropAt(Location location) {
        if (location == null || location.getWorld() == null) return null;
        String id = OptionalPlugins.customId("customcrops", location.getWorld().getName(),
                location.getBlockX(), location.getBlockY(), location.getBlockZ());
        return id == null ? null : new CustomCrop(id);
    }
}
