// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
