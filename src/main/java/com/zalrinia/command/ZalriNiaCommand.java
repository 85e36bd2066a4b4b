/*
 * Runs the admin command and its tab completion. onCommand checks the zalrinia.admin permission
 * first, then picks a branch from the first argument in lower case, and falls back to help when
 * the argument is missing or unknown. Each branch fetches the services it needs from the plugin at
 * call time and replies through one MessageUtil built in the constructor. Most replies use
 * language keys. Listings, validation output and the status screen are sent as raw color-coded
 * text. Tab completion offers subcommand names for the first argument only, and only to admins.
 */
package com.zalrinia.command;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.gui.PlantsMenu;
import com.zalrinia.service.ConfigValidator;
import com.zalrinia.service.DebugService;
import com.zalrinia.service.PistonService;
import com.zalrinia.util.MessageUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /zalrinia and its subcommands; every subcommand needs zalrinia.admin.
 */
public class ZalriNiaCommand implements CommandExecutor, TabCompleter {

    /**
     * Filtering keeps this order, so completions appear in this order.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "help", "menu", "inspect", "reload", "validate", "diagnostics", "stats", "status");
    /**
     * Formats a wall-clock time in the server's default time zone; it shows when temporary
     * diagnostics end.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());

    private final ZalriNiaPlugin plugin;
    private final PlantsMenu plantsMenu;
    private final MessageUtil messages;

    public ZalriNiaCommand(ZalriNiaPlugin plugin, PlantsMenu plantsMenu) {
        this.plugin = plugin;
        this.plantsMenu = plantsMenu;
        this.messages = new MessageUtil(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before any parsing, so a non-admin is refused for every
        // subcommand, including help. Returning true stops Bukkit from also printing the command's
        // usage text.
        if (!sender.hasPermission("zalrinia.admin")) {
            messages.send(sender, "no-permission");
            return true;
        }
        // A missing argument and any unrecognised word both reach the default branch, so
        // "/zalrinia" and "/zalrinia foo" both show help. Locale.ROOT keeps the lower-casing the
        // same whatever the server locale is.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "menu" -> {
                if (sender instanceof Player player) plantsMenu.open(player);
                else messages.send(sender, "player-only");
            }
            case "inspect" -> {
                if (sender instanceof Player player) {
                    // Inspect mode is keyed by the player's UUID, so the console cannot use it and
                    // gets the player-only reply.
                    plugin.getInspectService().begin(player.getUniqueId());
                    messages.send(sender, "inspect-click-plant");
                } else {
                    messages.send(sender, "player-only");
                }
            }
            case "reload" -> reload(sender);
            case "validate" -> {
                for (ConfigValidator.Issue issue : plugin.getConfigValidator().validate()) {
                    // This switch expression has no default, so it must name every severity. INFO
                    // is green, WARNING is yellow and ERROR is red, which gives lines such as
                    // "[ERROR] pistons.mode: Use NORMAL, STICKY ou BOTH.".
                    String color = switch (issue.severity()) {
                        case INFO -> "&a";
                        case WARNING -> "&e";
                        case ERROR -> "&c";
                    };
                    messages.sendRaw(sender, color + "[" + issue.severity() + "] &f" + issue.path() + "&7: " + issue.message());
                }
            }
            case "diagnostics" -> diagnostics(sender, args);
            case "stats" -> stats(sender, args);
            case "status" -> status(sender);
            default -> help(sender);
        }
        return true;
    }

    private void help(CommandSender sender) {
        // A player gets the help list in their own language. The console gets it in the "language"
        // setting of config.yml, which defaults to "en".
        List<String> lines = sender instanceof Player player
                ? plugin.getLangManager().getStringList(player, "help")
                : plugin.getLangManager().getStringList(plugin.getConfig().getString("language", "en"), "help");
        lines.forEach(line -> messages.sendRaw(sender, line));
    }

    private void reload(CommandSender sender) {
        // The backup keeps the file as it was before the reload reads it.
        plugin.getConfigBackupService().backup("reload");
        // The returned list holds one entry per changed setting, and an empty list means the file
        // on disk matched the loaded settings.
        List<String> changes = plugin.reloadPlugin();
        if (changes.isEmpty()) {
            messages.send(sender, "reload-no-changes");
            return;
        }
        // For example, two changed settings send the count 2 and then two "- " lines, one per
        // entry, in list order.
        messages.send(sender, "reload-changes", "%count%", Integer.toString(changes.size()));
        changes.forEach(change -> messages.sendRaw(sender, "&7- &f" + change));
    }

    private void diagnostics(CommandSender sender, String[] args) {
        DebugService debug = plugin.getDebugService();
        // "off" is checked in any letter case before any number parsing, so it never reaches the
        // usage reply.
        if (args.length >= 2 && args[1].equalsIgnoreCase("off")) {
            debug.stopTemporary();
            messages.send(sender, "diagnostics-disabled");
            return;
        }
        // With no second argument the configured default length is used, and the lower-bound check
        // below is skipped.
        int minutes = plugin.getPluginConfig().getDefaultDiagnosticMinutes();
        if (args.length >= 2) {
            try {
                minutes = Integer.parseInt(args[1]);
            } catch (NumberFormatException exception) {
                // A non-number becomes 0 so that it gets the same usage reply as 0 or a negative
                // number; for example "abc" becomes 0, which is below 1.
                minutes = 0;
            }
            if (minutes < 1) {
                messages.send(sender, "diagnostics-usage");
                return;
            }
        }
        // startTemporary returns the end time in epoch milliseconds, and TIME shows it as
        // HH:mm:ss.
        long until = debug.startTemporary(minutes);
        messages.send(sender, "diagnostics-enabled", "%time%", TIME.format(Instant.ofEpochMilli(until)));
    }

    private void stats(CommandSender sender, String[] args) {
        // The totals are always sent first, whether or not a world is named.
        messages.send(sender, "stats-total",
                "%harvests%", Long.toString(plugin.getStatisticsService().getTotalHarvests()),
                "%units%", Long.toString(plugin.getStatisticsService().getTotalPlantUnits()));
        // A console naming no world gets only the totals.
        String world = args.length >= 2 ? args[1] : sender instanceof Player player ? player.getWorld().getName() : null;
        // For example, console "stats" shows only the totals, console "stats world" adds the
        // breakdown for "world", and a player with no argument gets their current world.
        if (world == null) return;
        messages.send(sender, "stats-world", "%world%", world);
        // Sends one line per material with its count. A world with no entries prints only the
        // header line.
        for (Map.Entry<Material, Long> entry : plugin.getStatisticsService().getWorldBreakdown(world).entrySet()) {
            messages.sendRaw(sender, "&7- &f" + entry.getKey().name() + "&7: &a" + entry.getValue());
        }
    }

    private void status(CommandSender sender) {
        PistonService pistons = plugin.getPistonService();
        // The status labels are fixed text rather than language keys, so they do not follow the
        // player's language.
        messages.sendRaw(sender, "&8&m---------------- &aLF-Pistons Status &8&m----------------");
        // Locale.ROOT keeps a dot as the decimal separator, so 19.987 prints as "19.99" on any
        // server locale.
        messages.sendRaw(sender, "&7Estado: &f" + plugin.getPerformanceGuard().getState()
                + " &7| TPS: &f" + String.format(Locale.ROOT, "%.2f", plugin.getPerformanceGuard().getLastTps())
                + " &7| MSPT: &f" + String.format(Locale.ROOT, "%.2f", plugin.getPerformanceGuard().getLastMspt()));
        messages.sendRaw(sender, "&7Colheitas neste tick: &f" + plugin.getPerformanceGuard().getHarvestedThisTick());
        messages.sendRaw(sender, "&7Cache: &flookups=" + pistons.getLookupCacheSize() + ", facings="
                + pistons.getFacingCacheSize() + ", columns=" + pistons.getColumnCacheSize());
        messages.sendRaw(sender, "&7Drops pendentes: &f" + plugin.getDropService().getPendingGroups() + " grupos, "
                + plugin.getDropService().getPendingItems() + " itens");
        messages.sendRaw(sender, "&7Recuperação: &f" + plugin.getMaturePlantRecoveryService().getQueuedChunks() + " chunks, "
                + plugin.getMaturePlantRecoveryService().getQueuedPlants() + " plantas na fila");
        messages.sendRaw(sender, "&7Diagnóstico: &f" + plugin.getDebugService().getRemainingSeconds() + "s restantes");
        messages.sendRaw(sender, "&7Modo global: &f" + plugin.getPluginConfig().getPistonMode());
        messages.sendRaw(sender, "&7Mundos: &f" + plugin.getPluginConfig().getConfiguredWorlds()
                + " &7| Perfis: &f" + plugin.getPluginConfig().getConfiguredProfiles());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. Later arguments and senders without the permission
        // get an empty list.
        if (args.length != 1 || !sender.hasPermission("zalrinia.admin")) return List.of();
        String prefix = args[0].toLowerCase(Locale.ROOT);
        // A prefix match keeps list order; for example "st" gives "stats" then "status".
        return SUBCOMMANDS.stream().filter(name -> name.startsWith(prefix)).toList();
    }
}
