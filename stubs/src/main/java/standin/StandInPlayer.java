// Stand-in for the Paper API (stubs/): not Paper's code.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player who joined through the console's join line. */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Locale locale;
    private final Location location;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private volatile boolean op;
    private volatile boolean online = true;
    private volatile InventoryView openView;
    ItemStack cursor; // the stack picked up by an uncancelled click

    StandInPlayer(StandInServer server, String name, Locale locale, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.locale = locale;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Locale locale() { return locale; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return openView; }

    void setOp(boolean value) {
        op = value;
    }

    void setOffline() {
        openView = null;
        online = false;
    }

    /** Operators have every permission; others none (a permission declared "default: op"). */
    @Override
    public boolean hasPermission(String permission) {
        // The permission string is ignored, so a non-operator is refused even a permission whose
        // plugin.yml default is true or that an attachment grants; Paper honours those defaults
        // and attachments.
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        if (online) { // messages to a player who left go nowhere
            server.print("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        Component title = top instanceof StandInInventory chest ? chest.title() : Component.empty();
        // No InventoryOpenEvent is fired and the previous view gets no close event, so a view is
        // always returned; Paper fires the open event and returns null when a listener cancels it.
        InventoryView view = new StandInView(top, inventory, this, title);
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        // Paper fires InventoryCloseEvent when a player closes an inventory; this stub only
        // forgets the view.
        openView = null;
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
