/*
 * Prints a four-line banner to the server console: a dark gray rule, the title in the given color,
 * the description in gray, and a closing rule. Enable banners show name and version in green, and
 * disable banners show only the name in red. The class keeps no state and cannot be instantiated.
 */
package com.lf.core;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Banner printed on the server console when an LF plugin is enabled or disabled.
 */
public final class LFBrandingUtil {

    private static final String LINE = "==============================================";

    private LFBrandingUtil() {
    }

    /**
     * For example, name "X", version "1.2" and description "d" print "  X v1.2 enabled" in green,
     * then "  d" in gray.
     */
    public static void sendEnableBanner(String name, String version, String description) {
        send(name + " v" + version + " enabled", description, NamedTextColor.GREEN);
    }

    public static void sendDisableBanner(String name, String description) {
        send(name + " disabled", description, NamedTextColor.RED);
    }

    private static void send(String title, String description, NamedTextColor color) {
        CommandSender console = Bukkit.getConsoleSender();
        console.sendMessage(Component.text(LINE, NamedTextColor.DARK_GRAY));
        console.sendMessage(Component.text("  " + title, color));
        console.sendMessage(Component.text("  " + description, NamedTextColor.GRAY));
        console.sendMessage(Component.text(LINE, NamedTextColor.DARK_GRAY));
    }
}
