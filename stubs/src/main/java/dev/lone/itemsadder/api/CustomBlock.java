// Stand-in for the ItemsAdder plugin (stubs/): not its code.
package dev.lone.itemsadder.api;

import org.bukkit.block.Block;
import standin.OptionalPlugins;

public class CustomBlock {
    private final String namespacedId;

    private CustomBlock(String namespacedId) { this.namespacedId = namespacedId; }

    /** The custom block set at that block by the console line custom-id, or null. */
    public static CustomBlock byAlreadyPlaced(Block block) {
        String id = OptionalPlugins.customId("itemsadder", block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
        return id == null ? null : new CustomBlock(id);
    }

    public String getNamespacedID() { return namespacedId; }
}
