// Stand-in for the Paper API (stubs/): not Paper's code.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An open inventory above the player's own. */
record StandInView(Inventory top, Inventory bottom, HumanEntity player, Component title) implements InventoryView {
    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
}
