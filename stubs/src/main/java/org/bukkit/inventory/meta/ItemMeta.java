// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    Component displayName();

    void displayName(Component name);

    /** The lore lines, or null when there is none. */
    List<Component> lore();

    void lore(List<? extends Component> lines);

    /** null means no override (the game decides from enchantments). */
    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    void addItemFlags(ItemFlag... flags);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
