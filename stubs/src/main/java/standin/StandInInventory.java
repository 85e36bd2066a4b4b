// Stand-in for the Paper API (stubs/): not Paper's code.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory: a holder, a title and a row of slots. */
public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] slots;

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this(holder, checkChestSize(size), title, true);
    }

    StandInInventory(InventoryHolder holder, int size, Component title, boolean unchecked) {
        this.holder = holder;
        this.title = title == null ? Component.empty() : title;
        this.slots = new ItemStack[size];
    }

    private static int checkChestSize(int size) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 inclusive (got " + size + ")");
        }
        return size;
    }

    public Component title() {
        return title;
    }

    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return slots.length; }

    @Override
    public synchronized ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }
}
