/*
 * Drives the plant admin menu. Every click or drag in a view whose top inventory the menu
 * recognizes is cancelled, so no items can be moved, and clicks are then interpreted. A clicked
 * item carries either an action string (category filter, paging, piston mode cycle, add or search
 * prompts, removal confirmation) or a stored plant type. Unregistered plants are added directly,
 * and registered ones open a removal confirmation. Each change to the registry or config takes a
 * backup first, then saves, records history and reopens the menu. Add and search hand off to chat
 * input by closing the inventory and setting the session input mode.
 */
package com.zalrinia.listener;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.config.PluginConfig;
import com.zalrinia.gui.PlantsMenu;
import com.zalrinia.manager.MenuSessionManager;
import com.zalrinia.manager.PlantRegistry;
import com.zalrinia.model.PlantCategory;
import com.zalrinia.util.MessageUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MenuListener implements Listener {

    private final ZalriNiaPlugin plugin;
    private final PlantRegistry registry;
    private final MenuSessionManager sessions;
    private final PlantsMenu menu;
    private final MessageUtil messages;

    public MenuListener(ZalriNiaPlugin plugin, PlantRegistry registry, MenuSessionManager sessions, PlantsMenu menu) {
        this.plugin = plugin;
        this.registry = registry;
        this.sessions = sessions;
        this.menu = menu;
        this.messages = new MessageUtil(plugin);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory top = event.getView().getTopInventory();

        if (!menu.isMenu(top)) {
            return;
        }

        // Cancelling before the permission check means a player without permission cannot take
        // items either; they are also closed out of the menu.
        event.setCancelled(true);

        if (!player.hasPermission("zalrinia.admin")) {
            player.closeInventory();
            messages.send(player, "no-permission");
            return;
        }

        // Raw slots at or past the top inventory's size belong to the player's own inventory, and
        // clicks outside the window have negative raw slots; both are ignored.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= top.getSize()) {
            return;
        }

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType().isAir()) {
            return;
        }

        // An action tag takes precedence over a stored plant type on the same item.
        String action = menu.getAction(item);
        if (action != null) {
            handleAction(player, top, action);
            return;
        }

        Material plant = menu.getStoredPlantType(item);
        if (plant == null) {
            return;
        }

        // Clicking a registered plant asks for removal confirmation, and clicking an unregistered
        // one adds it at once.
        if (registry.isRegistered(plant)) {
            menu.openConfirmation(player, plant);
        } else {
            plugin.getConfigBackupService().backup("menu-add");
            // If addPlant reports false, nothing is saved, recorded or announced, but the backup
            // has already been taken and the menu still reopens.
            if (registry.addPlant(plant)) {
                registry.save();
                plugin.getHistoryService().record(player, "PLANT_ADD", plant.name());
                messages.send(player, "plant-added", "%item%", plant.name());
            }
            menu.open(player);
        }
    }

    private void handleAction(Player player, Inventory top, String action) {
        // Category actions look like "category:X", mapped with PlantCategory.valueOf("X"); an
        // unknown name throws IllegalArgumentException, which is swallowed, so the menu is left as
        // it was.
        if (action.startsWith("category:")) {
            try {
                sessions.setCategory(player.getUniqueId(),
                        PlantCategory.valueOf(action.substring("category:".length())));
                menu.open(player);
            } catch (IllegalArgumentException ignored) {
            }
            return;
        }

        switch (action) {
            case "next" -> {
                // The page is moved one step from the current view, e.g. page 2 becomes 3; no
                // bound is checked here.
                sessions.setPage(player.getUniqueId(), sessions.getView(player.getUniqueId()).page() + 1);
                menu.open(player);
            }

            case "previous" -> {
                sessions.setPage(player.getUniqueId(), sessions.getView(player.getUniqueId()).page() - 1);
                menu.open(player);
            }

            case "mode" -> changeMode(player);

            case "add" -> {
                // Add and search close the menu and set an input mode, so the player's next chat
                // message is read by the chat input listener.
                player.closeInventory();
                sessions.setInputMode(player.getUniqueId(), MenuSessionManager.InputMode.ADD);
                messages.send(player, "plant-add-mode-enabled");
                messages.send(player, "plant-hold-and-type-done");
                messages.send(player, "plant-type-cancel");
            }

            case "search" -> {
                player.closeInventory();
                sessions.setInputMode(player.getUniqueId(), MenuSessionManager.InputMode.SEARCH);
                messages.sendRaw(player, "&aDigite a pesquisa no chat. Use &fclear &apara limpar ou &fcancel &apara voltar.");
            }

            case "confirm_remove" -> confirmRemove(player, top);
            case "cancel_remove" -> menu.open(player);
        }
    }

    private void changeMode(Player player) {
        PluginConfig.PistonMode current = plugin.getPluginConfig().getPistonMode();

        // The piston mode cycles NORMAL, STICKY, BOTH, then back to NORMAL.
        PluginConfig.PistonMode next = switch (current) {
            case NORMAL -> PluginConfig.PistonMode.STICKY;
            case STICKY -> PluginConfig.PistonMode.BOTH;
            case BOTH -> PluginConfig.PistonMode.NORMAL;
        };

        plugin.getConfigBackupService().backup("menu-mode");
        plugin.getPluginConfig().setPistonMode(next);
        plugin.getPluginConfig().save();
        // Piston caches are cleared after saving, so results computed under the previous mode are
        // not reused.
        plugin.getPistonService().clearCaches();

        plugin.getHistoryService().record(player, "PISTON_MODE", current + " -> " + next);
        messages.send(player, "mode-changed", "%mode%", next.name());

        menu.open(player);
    }

    private void confirmRemove(Player player, Inventory top) {
        // The plant is read back from the confirmation inventory; if it is missing or no longer
        // registered, the player just returns to the menu.
        Material plant = menu.getConfirmationPlant(top);

        if (plant == null || !registry.isRegistered(plant)) {
            menu.open(player);
            return;
        }

        plugin.getConfigBackupService().backup("menu-remove");
        // As with adding, a false result from removePlant skips saving, history and the message,
        // while the backup is still taken and the menu reopens.
        if (registry.removePlant(plant)) {
            registry.save();
            plugin.getHistoryService().record(player, "PLANT_REMOVE", plant.name());
            messages.send(player, "plant-removed", "%item%", plant.name());
        }

        menu.open(player);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are a separate event that the click handler never sees, so they are cancelled here
        // to keep menu slots unchanged.
        if (menu.isMenu(event.getView().getTopInventory())) {
            event.setCancelled(true);
        }
    }
}
