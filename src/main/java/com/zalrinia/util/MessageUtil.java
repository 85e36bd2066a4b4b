/*
 * Turns message text into Adventure components and sends it to command senders. Text is looked up
 * through the plugin's language manager, per player for players and with the default otherwise,
 * then prefixed, optionally filled with placeholders and colorized from legacy '&' codes.
 */
package com.zalrinia.util;

import com.zalrinia.ZalriNiaPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MessageUtil {

    /**
     * Reads '&' color codes plus hex colors in the repeated &x form, where every hex digit is
     * preceded by '&'.
     */
    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();

    private final ZalriNiaPlugin plugin;

    public MessageUtil(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public static Component colorize(String text) {
        // Null text becomes an empty component instead of failing.
        return LEGACY_SERIALIZER.deserialize(text == null ? "" : text);
    }

    public void send(CommandSender sender, String messageKey) {
        String prefix;
        String message;
        if (sender instanceof Player player) {
            prefix = plugin.getLangManager().getPrefix(player);
            message = plugin.getLangManager().get(player, messageKey);
        } else {
            prefix = plugin.getLangManager().getPrefix();
            message = plugin.getLangManager().get(messageKey);
        }
        sender.sendMessage(colorize(prefix + message));
    }

    public void send(CommandSender sender, String messageKey, String... placeholders) {
        String prefix;
        String message;
        if (sender instanceof Player player) {
            prefix = plugin.getLangManager().getPrefix(player);
            message = plugin.getLangManager().get(player, messageKey);
        } else {
            prefix = plugin.getLangManager().getPrefix();
            message = plugin.getLangManager().get(messageKey);
        }
        // Placeholders come in target and replacement pairs, e.g. "{world}", "farm" turns "in
        // {world}" into "in farm", and a final unpaired element is ignored. Only the message is
        // filled, not the prefix, and filling happens before colorizing, so replacement text may
        // carry color codes.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        sender.sendMessage(colorize(prefix + message));
    }

    /**
     * No language lookup and no prefix; the text is colorized exactly as given.
     */
    public void sendRaw(CommandSender sender, String text) {
        sender.sendMessage(colorize(text));
    }
}
