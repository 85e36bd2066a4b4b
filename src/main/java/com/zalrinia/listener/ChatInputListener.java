/*
 * Turns chat messages into menu input for players who have a pending input mode in the session
 * manager, and hides those messages from public chat. Search input becomes the menu's search text,
 * or clears it, and the menu then reopens. Add input waits for "done" or "cancel", then registers
 * the item held in the main hand as a plant, taking a backup first and then saving and recording
 * history. The chat event is asynchronous, so anything that touches the player, inventory,
 * registry or menu is scheduled onto the main server thread.
 */
package com.zalrinia.listener;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.gui.PlantsMenu;
import com.zalrinia.manager.MenuSessionManager;
import com.zalrinia.manager.PlantRegistry;
import com.zalrinia.util.MessageUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ChatInputListener implements Listener {

    private final ZalriNiaPlugin plugin;
    private final PlantRegistry registry;
    private final MenuSessionManager sessions;
    private final PlantsMenu menu;
    private final MessageUtil messages;

    public ChatInputListener(ZalriNiaPlugin plugin, PlantRegistry registry, MenuSessionManager sessions, PlantsMenu menu) {
        this.plugin = plugin;
        this.registry = registry;
        this.sessions = sessions;
        this.menu = menu;
        this.messages = new MessageUtil(plugin);
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // A null mode means the player is not being prompted, so the message is left to reach
        // normal chat untouched.
        MenuSessionManager.InputMode mode = sessions.getInputMode(player.getUniqueId());

        if (mode == null) {
            return;
        }

        // Cancelling here keeps every prompted answer, including invalid ones, out of public chat.
        event.setCancelled(true);

        // Plain-text serialization drops formatting, and trimming lets input such as "  done "
        // still match below.
        String input = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();

        if (mode == MenuSessionManager.InputMode.SEARCH) {
            // The mode is consumed at once on the async thread, so a second quick message is
            // treated as ordinary chat rather than as another search.
            sessions.consumeInputMode(player.getUniqueId());

            // The player may leave between the async event and this main-thread task, hence the
            // online check before touching the menu.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!player.isOnline()) {
                    return;
                }

                // "cancel" keeps the previous search and "clear" stores an empty string; anything
                // else is stored as typed, e.g. "Wheat" becomes the search text "Wheat".
                if (!input.equalsIgnoreCase("cancel")) {
                    sessions.setSearch(player.getUniqueId(), input.equalsIgnoreCase("clear") ? "" : input);
                }

                menu.open(player);
            });

            return;
        }

        // From here on the mode is not SEARCH; "cancel" ends the prompt and returns the player to
        // the menu.
        if (input.equalsIgnoreCase("cancel")) {
            sessions.consumeInputMode(player.getUniqueId());

            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    messages.send(player, "plant-add-cancelled");
                    menu.open(player);
                }
            });

            return;
        }

        // Any other text leaves the input mode set, so the player stays prompted and only gets a
        // reminder.
        if (!input.equalsIgnoreCase("done")) {
            Bukkit.getScheduler().runTask(plugin, () -> messages.send(player, "plant-type-done-or-cancel"));
            return;
        }

        // The mode is consumed before the task runs; addHeldPlant sets ADD again if the held item
        // is rejected.
        sessions.consumeInputMode(player.getUniqueId());

        Bukkit.getScheduler().runTask(plugin, () -> addHeldPlant(player));
    }

    /**
     * Runs on the main thread; air is rejected before normalizeInputMaterial is asked, and a null
     * result from it marks an unsupported item.
     */
    private void addHeldPlant(Player player) {
        if (!player.isOnline()) {
            return;
        }

        ItemStack hand = player.getInventory().getItemInMainHand();
        Material normalized = hand.getType().isAir() ? null : registry.normalizeInputMaterial(hand.getType());

        if (normalized == null) {
            // Restoring ADD lets the player retry with another item in hand, and the message key
            // tells an empty hand apart from an unsupported block.
            sessions.setInputMode(player.getUniqueId(), MenuSessionManager.InputMode.ADD);
            messages.send(player, hand.getType().isAir() ? "plant-invalid-hand" : "plant-invalid-block");
            return;
        }

        // A plant that is already registered changes nothing on disk; the player is told and the
        // menu reopens.
        if (registry.isRegistered(normalized)) {
            messages.send(player, "plant-already-exists", "%item%", normalized.name());
            menu.open(player);
            return;
        }

        // The backup is taken before the registry changes, so the snapshot holds the state without
        // the new plant.
        plugin.getConfigBackupService().backup("chat-add");
        registry.addPlant(normalized);
        registry.save();
        plugin.getHistoryService().record(player, "PLANT_ADD", normalized.name());
        messages.send(player, "plant-added", "%item%", normalized.name());
        menu.open(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the session means a pending input mode or menu view does not survive a
        // reconnect.
        sessions.remove(event.getPlayer().getUniqueId());
    }
}
