// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.inventory;

public interface Inventory {
    InventoryHolder getHolder();

    int getSize();

    /** The stack in the slot, or null when it is empty. */
    ItemStack getItem(int index);

    /** Puts a copy of the stack in the slot; null or air empties it. */
    void setItem(int index, ItemStack item);
}
