// Stand-in for the Paper API (stubs/): not Paper's code.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand; the main hand is hotbar slot 0. */
final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    StandInPlayerInventory(HumanEntity owner) {
        super(owner, 41, Component.text("Inventory"), true);
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(getHeldItemSlot());
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(getHeldItemSlot(), item);
    }

    @Override
    public int getHeldItemSlot() {
        // Fixed at 0 here; Paper gives the selected hotbar slot.
        return 0;
    }
}
