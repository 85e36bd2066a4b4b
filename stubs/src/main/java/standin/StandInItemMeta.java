// Stand-in for the Paper API (stubs/): not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class StandInItemMeta implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Boolean glint;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInDataContainer data = new StandInDataContainer();

    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { displayName = name; }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        lore = lines == null || lines.isEmpty() ? null : List.copyOf(lines);
    }

    @Override public Boolean getEnchantmentGlintOverride() { return glint; }
    @Override public void setEnchantmentGlintOverride(Boolean override) { glint = override; }

    @Override
    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy; // name and lore are immutable components / lists
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return "meta{name=" + (displayName == null ? null : plain.serialize(displayName))
                + ", lore=" + (lore == null ? null : lore.stream().map(plain::serialize).toList())
                + ", glint=" + glint + ", flags=" + flags + ", pdc=" + data + "}";
    }
}
