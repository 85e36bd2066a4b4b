// Stand-in for the Paper API (stubs/): not Paper's code.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import io.papermc.paper.event.player.AsyncChatEvent;

/** The online players and the console lines that act as them. */
public final class Players {
    private static final Map<String, StandInPlayer> ONLINE = new LinkedHashMap<>();
    private static final int OUTSIDE = -999; // raw slot of a click outside the window
    private static StandInServer server;

    private Players() {
    }

    /** Called at every server start: nobody is online, and the player lines are registered. */
    public static void install(StandInServer s) {
        synchronized (ONLINE) {
            ONLINE.values().forEach(StandInPlayer::setOffline); // players left over from a stopped server
            ONLINE.clear();
        }
        server = s;
        s.registerLine("join", Players::join);
        s.registerLine("quit", a -> with(a, 1, "quit <player>", Players::quit));
        s.registerLine("op", a -> with(a, 1, "op <player>", p -> {
            p.setOp(true);
            server.print("Made " + p.getName() + " a server operator");
        }));
        s.registerLine("as", a -> with(a, 2, "as <player> <command line>",
                p -> server.dispatchCommand(p, rest(a, 1))));
        s.registerLine("chat", a -> with(a, 2, "chat <player> <text>", p -> chat(p, rest(a, 1))));
        s.registerLine("hold", a -> with(a, 2, "hold <player> <material>", p -> hold(p, a[1])));
        s.registerLine("inventory", a -> with(a, 1, "inventory <player>", Players::printView));
        s.registerLine("click", a -> with(a, 2, "click <player> <raw slot>", p -> click(p, number(a[1]))));
        s.registerLine("drag", a -> with(a, 2, "drag <player> <raw slot>", p -> drag(p, number(a[1]))));
        s.registerLine("use", a -> with(a, 4, "use <player> <x> <y> <z> [left]", p -> {
            Action action = a.length > 4 && a[4].equalsIgnoreCase("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
            server.callEvent(new PlayerInteractEvent(p, action, block(p, a, 1)));
        }));
        s.registerLine("place", a -> with(a, 5, "place <player> <x> <y> <z> <block>", p -> place(p, block(p, a, 1), a[4])));
        s.registerLine("break", a -> with(a, 4, "break <player> <x> <y> <z>", p -> {
            Block block = block(p, a, 1);
            // Built from the block alone, while Bukkit's BlockBreakEvent also takes the breaking
            // player; when not cancelled, the block becomes air with no drops.
            BlockBreakEvent event = new BlockBreakEvent(block);
            server.callEvent(event);
            if (!event.isCancelled()) {
                block.setType(Material.AIR);
            }
        }));
    }

    /** The online player with that name (any case), or null. */
    public static Player get(String name) {
        synchronized (ONLINE) {
            return name == null ? null : ONLINE.get(name.toLowerCase(Locale.ROOT));
        }
    }

    public static Collection<? extends Player> online() {
        synchronized (ONLINE) {
            return List.copyOf(ONLINE.values());
        }
    }

    private interface PlayerAction {
        void run(StandInPlayer player) throws Exception;
    }

    /** Runs the action for the named online player, after checking the argument count. */
    private static void with(String[] args, int min, String usage, PlayerAction action) throws Exception {
        if (args.length < min) {
            server.print("error: usage: " + usage);
            return;
        }
        StandInPlayer player = (StandInPlayer) get(args[0]);
        if (player == null) {
            server.print("error: no player " + args[0]);
            return;
        }
        try {
            action.run(player);
        } catch (IllegalArgumentException e) { // a bad number or block text
            server.print("error: " + e.getMessage());
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    private static String rest(String[] args, int from) {
        return String.join(" ", Arrays.asList(args).subList(from, args.length));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static void join(String[] args) {
        if (args.length < 1 || args.length > 2) {
            server.print("error: usage: join <player> [locale]");
            return;
        }
        String name = args[0];
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            server.print("error: bad player name " + name);
            return;
        }
        if (get(name) != null) {
            server.print("error: " + name + " is already online");
            return;
        }
        World world = server.world("world");
        if (world == null) {
            server.print("error: no world world");
            return;
        }
        Locale locale = args.length > 1 ? parseLocale(args[1]) : new Locale("en", "US");
        // The player starts at 0 64 0 in the world named world, not at a saved position or the
        // world spawn as on Paper.
        StandInPlayer player = new StandInPlayer(server, name, locale, new Location(world, 0, 64, 0));
        // No PlayerJoinEvent is fired here, unlike Paper, which fires one on every join.
        synchronized (ONLINE) {
            ONLINE.put(name.toLowerCase(Locale.ROOT), player);
        }
        // The join line is fixed text, while Paper broadcasts the join event's message.
        server.print(name + " joined the game");
    }

    /** pt_br, fr_FR, en-us → language and country. */
    private static Locale parseLocale(String text) {
        String[] parts = text.split("[_-]", 2);
        return new Locale(parts[0].toLowerCase(Locale.ROOT), parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "");
    }

    private static void quit(StandInPlayer player) {
        server.callEvent(new PlayerQuitEvent(player));
        player.setOffline();
        synchronized (ONLINE) {
            ONLINE.remove(player.getName().toLowerCase(Locale.ROOT));
        }
        // The quit line is fixed text; a quit message set on the event is not used, while Paper
        // broadcasts it.
        server.print(player.getName() + " left the game");
    }

    /** Fires the chat event on a thread of its own and waits for it. */
    private static void chat(StandInPlayer player, String text) throws InterruptedException {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        Thread thread = new Thread(() -> server.callEvent(event), "Async Chat Thread - " + player.getName());
        thread.start();
        thread.join();
        if (!event.isCancelled()) {
            // The line has one fixed format and ignores the event's renderer and viewers, which
            // Paper uses to build what each viewer sees.
            server.print("<" + player.getName() + "> " + plain(event.message()));
        }
    }

    private static void hold(StandInPlayer player, String materialName) {
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            server.print("error: unknown material " + materialName);
            return;
        }
        player.getInventory().setItemInMainHand(material.isAir() ? null : new ItemStack(material));
    }

    private static void printView(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            server.print("no open inventory");
            return;
        }
        server.print("title: " + plain(view.title()));
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String name = meta != null && meta.displayName() != null ? plain(meta.displayName()) : "-";
            List<String> lore = new ArrayList<>();
            if (meta != null && meta.lore() != null) {
                meta.lore().forEach(line -> lore.add(plain(line)));
            }
            boolean glint = meta != null && Boolean.TRUE.equals(meta.getEnchantmentGlintOverride());
            server.print("slot " + slot + ": " + item.getType().name() + " x" + item.getAmount() + " name=" + name
                    + " lore=" + (lore.isEmpty() ? "-" : String.join(" | ", lore)) + " glint=" + glint);
        }
    }

    /** The inventory a raw slot of the view points at, and the slot in it; null when outside or invalid. */
    private record Slot(Inventory inventory, int index) {
    }

    private static Slot slot(InventoryView view, int raw) {
        int topSize = view.getTopInventory().getSize();
        if (raw >= 0 && raw < topSize) {
            return new Slot(view.getTopInventory(), raw);
        }
        int below = raw - topSize; // 27 storage slots (9-35), then the hotbar (0-8)
        if (raw >= 0 && below < 36) {
            return new Slot(view.getBottomInventory(), below < 27 ? below + 9 : below - 27);
        }
        return null;
    }

    private static InventoryView openView(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            server.print("no open inventory");
        }
        return view;
    }

    /** A left click: uncancelled, it swaps the slot's stack with the one on the cursor. */
    private static void click(StandInPlayer player, int raw) {
        InventoryView view = openView(player);
        if (view == null) {
            return;
        }
        Slot slot = slot(view, raw);
        if (slot == null && raw != OUTSIDE) {
            server.print("error: no slot " + raw);
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, raw, slot == null ? null : slot.inventory(), slot == null ? raw : slot.index());
        server.callEvent(event);
        if (event.isCancelled()) {
            server.print("click cancelled");
            return;
        }
        if (slot != null) {
            ItemStack taken = slot.inventory().getItem(slot.index());
            // Stacks of the same kind are swapped, not merged as a vanilla left click merges them.
            slot.inventory().setItem(slot.index(), player.cursor);
            player.cursor = taken;
        }
        server.print("click applied");
    }

    /** A drag over one slot: uncancelled, the cursor's stack goes into that slot when it is empty. */
    private static void drag(StandInPlayer player, int raw) {
        InventoryView view = openView(player);
        if (view == null) {
            return;
        }
        Slot slot = slot(view, raw);
        if (slot == null) {
            server.print("error: no slot " + raw);
            return;
        }
        InventoryDragEvent event = new InventoryDragEvent(view);
        server.callEvent(event);
        if (event.isCancelled()) {
            server.print("drag cancelled");
            return;
        }
        if (player.cursor != null && slot.inventory().getItem(slot.index()) == null) {
            // The whole cursor stack moves into one empty slot, while a vanilla drag spreads the
            // stack over all the dragged slots.
            slot.inventory().setItem(slot.index(), player.cursor);
            player.cursor = null;
        }
        server.print("drag applied");
    }

    private static Block block(StandInPlayer player, String[] args, int from) {
        World world = player.getWorld();
        if (world == null) {
            throw new IllegalArgumentException("the world of " + player.getName() + " is unloaded");
        }
        return world.getBlockAt(number(args[from]), number(args[from + 1]),
                number(args[from + 2]));
    }

    /** Sets the block, then fires the event; a cancelled placement puts the old block back. */
    private static void place(StandInPlayer player, Block block, String text) {
        BlockData data = server.parseBlock(text);
        BlockData old = block.getBlockData();
        block.setBlockData(data);
        BlockPlaceEvent event = new BlockPlaceEvent(block);
        server.callEvent(event);
        if (event.isCancelled()) {
            block.setBlockData(old, false);
        }
    }
}
