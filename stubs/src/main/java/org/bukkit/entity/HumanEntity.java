// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends InventoryHolder {
    String getName();

    UUID getUniqueId();

    World getWorld();

    @Override
    PlayerInventory getInventory();

    /** Opens the inventory above the entity's own and returns the new view. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view, or null when no inventory is open (stand-in: no crafting view). */
    InventoryView getOpenInventory();
}
