/*
 * Builds the chest menus for browsing and toggling supported plants, and reads clicks on them
 * back. open filters the registry's supported plants by the session's category and search text,
 * sorts them by name, clamps the stored page and lays out one 54-slot page with filter, navigation
 * and summary buttons; openConfirmation builds a 27-slot yes/no screen for one plant. Each item it
 * creates carries a string in its persistent data under the plant key or the action key. The
 * holder classes mark which screen an inventory is, so a click handler can use isMenu,
 * isConfirmation, getStoredPlantType and getAction to decide what to do.
 */
package com.zalrinia.gui;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.manager.MenuSessionManager;
import com.zalrinia.manager.PlantRegistry;
import com.zalrinia.model.PlantCategory;
import com.zalrinia.util.MessageUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PlantsMenu {

    public static final int SIZE = 54;
    /**
     * 36 entries fill rows two to five (slots 9 to 44), leaving the top row for search and
     * category buttons and the bottom row for controls.
     */
    public static final int ITEMS_PER_PAGE = 36;

    private final ZalriNiaPlugin plugin;
    private final PlantRegistry registry;
    private final MenuSessionManager sessions;
    /**
     * plantKey stores a Material constant name; actionKey stores a command string such as "next"
     * or "category:CROPS".
     */
    private final NamespacedKey plantKey;
    private final NamespacedKey actionKey;

    public PlantsMenu(final ZalriNiaPlugin plugin, final PlantRegistry registry, final MenuSessionManager sessions) {
        this.plugin = plugin;
        this.registry = registry;
        this.sessions = sessions;
        this.plantKey = new NamespacedKey(plugin, "menu_plant_type");
        this.actionKey = new NamespacedKey(plugin, "menu_action");
    }

    public void open(final Player player) {
        MenuSessionManager.ViewState view = sessions.getView(player.getUniqueId());
        final PlantCategory selectedCategory = view.category();
        final String search = view.search();

        // The search is a case-insensitive substring match on the enum name, and a blank search
        // keeps every plant in the category; sorting by name keeps each page's contents in a fixed
        // order between openings.
        final List<Material> filtered = registry.getSupportedPlants().stream()
                .filter(selectedCategory::includes)
                .filter(material -> search.isBlank() || material.name().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                .sorted(Comparator.comparing(Enum::name))
                .toList();

        // Java integer division truncates toward zero: 0 plants gives (-1)/36 = 0, so one empty
        // page; 36 plants gives 35/36 = 0, one page; 37 plants gives 36/36 = 1, two pages.
        final int maxPage = Math.max(0, (filtered.size() - 1) / ITEMS_PER_PAGE);
        final int page = Math.min(view.page(), maxPage);
        // When a narrower filter leaves the stored page past the end, the clamped page is written
        // back to the session so later next/previous clicks start from the page actually shown.
        if (page != view.page()) {
            sessions.setPage(player.getUniqueId(), page);
            view = sessions.getView(player.getUniqueId());
        }

        // The holder must exist before createInventory, and the inventory is stored into it
        // afterwards so getInventory returns it.
        final BrowserHolder holder = new BrowserHolder();
        final Inventory inventory = Bukkit.createInventory(holder, SIZE, color("&8LF Pistons &7- &f" + view.category().name() + " &8[" + (page + 1) + "/" + (maxPage + 1) + "]"));
        holder.inventory = inventory;

        inventory.setItem(0, action(Material.COMPASS, "&bPesquisar", "search",
                List.of("&7Filtro atual: &f" + (view.search().isBlank() ? "nenhum" : view.search()))));
        inventory.setItem(1, category(Material.NETHER_STAR, "&fTodas", PlantCategory.ALL, view.category()));
        inventory.setItem(2, category(Material.WHEAT, "&eCulturas", PlantCategory.CROPS, view.category()));
        inventory.setItem(3, category(Material.SUGAR_CANE, "&aColunas", PlantCategory.COLUMNS, view.category()));
        inventory.setItem(4, category(Material.AMETHYST_CLUSTER, "&dEspeciais", PlantCategory.SPECIAL, view.category()));

        // Example: on page 1, start is 36, indices 36 to 71 are read (fewer if the list is
        // shorter), and slot 9 + index - 36 places them in slots 9 to 44.
        final int start = page * ITEMS_PER_PAGE;
        for (int index = start; index < Math.min(filtered.size(), start + ITEMS_PER_PAGE); index++) {
            final int slot = 9 + index - start;
            inventory.setItem(slot, plantItem(filtered.get(index)));
        }

        // Arrows are placed only when a page exists in that direction, so slots 45 and 53 stay
        // empty on the first and last page.
        if (page > 0) {
            inventory.setItem(45, action(Material.ARROW, "&ePágina anterior", "previous", List.of()));
        }
        // "Ativas" counts every registered plant, while "Exibidas" counts only the plants left
        // after the category and search filters.
        inventory.setItem(48, action(Material.BOOK, "&fResumo", "noop", List.of(
                "&7Ativas: &f" + registry.getPlants().size(),
                "&7Exibidas: &f" + filtered.size(),
                "&7Mundo: &f" + player.getWorld().getName()
        )));
        inventory.setItem(49, action(Material.LIME_DYE, "&aAdicionar pelo item na mão", "add",
                List.of("&7Clique e siga as instruções no chat.")));
        // Shows both the global mode and the mode resolved for the player's current world; the
        // lore says a click changes the global one.
        inventory.setItem(51, action(Material.PISTON, "&6Modo de pistão", "mode",
                List.of("&7Global atual: &f" + plugin.getPluginConfig().getPistonMode(),
                        "&7Neste mundo: &f" + plugin.getPluginConfig().getPistonMode(player.getWorld()),
                        "&7Clique para alterar o modo global.")));
        if (page < maxPage) {
            inventory.setItem(53, action(Material.ARROW, "&ePróxima página", "next", List.of()));
        }

        player.openInventory(inventory);
    }

    public void openConfirmation(final Player player, final Material plant) {
        final ConfirmationHolder holder = new ConfirmationHolder(plant);
        final Inventory inventory = Bukkit.createInventory(holder, 27, color("&8Confirmar remoção: &c" + plant.name()));
        holder.inventory = inventory;

        inventory.setItem(11, action(Material.LIME_CONCRETE, "&aConfirmar remoção", "confirm_remove", List.of(
                "&7Planta: &f" + plant.name()
        )));
        inventory.setItem(15, action(Material.RED_CONCRETE, "&cCancelar", "cancel_remove", List.of()));

        player.openInventory(inventory);
    }

    /**
     * Menus are recognised by holder type rather than by title, so the translated or coloured
     * titles play no part.
     */
    public boolean isMenu(final Inventory inventory) {
        return inventory != null && (inventory.getHolder() instanceof BrowserHolder || inventory.getHolder() instanceof ConfirmationHolder);
    }

    public boolean isConfirmation(final Inventory inventory) {
        return inventory != null && inventory.getHolder() instanceof ConfirmationHolder;
    }

    public Material getConfirmationPlant(final Inventory inventory) {
        // Returns null for any inventory that is not a confirmation screen.
        return inventory != null && inventory.getHolder() instanceof ConfirmationHolder holder ? holder.plant : null;
    }

    /**
     * Returns null when the item has no meta, no plant tag, or a stored name that no longer
     * matches a Material constant.
     */
    public Material getStoredPlantType(final ItemStack item) {
        final String value = getPdc(item, plantKey);
        if (value == null) {
            return null;
        }
        try {
            return Material.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public String getAction(final ItemStack item) {
        return getPdc(item, actionKey);
    }

    /**
     * Registered plants get a green name, an enchantment glint and a removal hint; others get a
     * grey name and an add hint. The icon comes from the registry and may differ from the plant
     * itself, so the real type lives only in the persistent data.
     */
    private ItemStack plantItem(final Material plant) {
        final boolean enabled = registry.isRegistered(plant);
        final ItemStack item = new ItemStack(registry.getDisplayMaterial(plant));
        final ItemMeta meta = item.getItemMeta();
        meta.displayName(color((enabled ? "&a" : "&7") + plant.name()));
        meta.lore(List.of(
                color("&7Categoria: &f" + PlantCategory.of(plant).name()),
                color("&7Estado global: " + (enabled ? "&aATIVA" : "&cINATIVA")),
                color(enabled ? "&eClique para remover (com confirmação)." : "&aClique para adicionar.")
        ));
        meta.setEnchantmentGlintOverride(enabled);
        // Adding every ItemFlag hides all extra tooltip sections so only the name and lore show.
        meta.addItemFlags(ItemFlag.values());
        meta.getPersistentDataContainer().set(plantKey, PersistentDataType.STRING, plant.name());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Builds the button through action with the action "category:" plus the category name, then
     * adds a glint only to the currently selected category.
     */
    private ItemStack category(final Material icon, final String name, final PlantCategory category, final PlantCategory selected) {
        final ItemStack item = action(icon, name, "category:" + category.name(),
                List.of(selected == category ? "&aSelecionada" : "&7Clique para filtrar."));
        final ItemMeta meta = item.getItemMeta();
        meta.setEnchantmentGlintOverride(selected == category);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack action(final Material material, final String name, final String action, final List<String> lore) {
        final ItemStack item = new ItemStack(material);
        final ItemMeta meta = item.getItemMeta();
        meta.displayName(color(name));
        meta.lore(lore.stream().map(this::color).toList());
        meta.addItemFlags(ItemFlag.values());
        meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Null-safe: a missing item, an item without meta, or a missing key all give null.
     */
    private String getPdc(final ItemStack item, final NamespacedKey key) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    private Component color(final String text) {
        return MessageUtil.colorize(text);
    }

    private static final class BrowserHolder implements InventoryHolder {
        private Inventory inventory;
        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * Carries the plant chosen for removal, so the confirm click can be resolved from the
     * inventory without reading any item.
     */
    private static final class ConfirmationHolder implements InventoryHolder {
        private final Material plant;
        private Inventory inventory;

        private ConfirmationHolder(final Material plant) {
            this.plant = plant;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
