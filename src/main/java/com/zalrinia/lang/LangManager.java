package com.zalrinia.lang;

import com.zalrinia.ZalriNiaPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages multilingual message resolution.
 *
 * <h3>Language file layout</h3>
 * Language files are stored in {@code lang/<locale>.yml} inside the plugin's
 * data folder.
 *
 * <h3>Fallback chain</h3>
 * <ol>
 *   <li>User locale file (e.g. {@code pt-br.yml})</li>
 *   <li>English fallback ({@code en.yml})</li>
 *   <li>A "Message not found" text naming the key</li>
 * </ol>
 */
public class LangManager {

    /**
     * Order matters only for file creation and loading. Every locale that normalizeLocale can
     * return must appear here.
     */
    private static final String[] SUPPORTED = {"pt-br", "en", "fr", "es"};
    private static final String FALLBACK = "en";

    private final ZalriNiaPlugin plugin;
    /**
     * Holds the merged keys for the configured language: English values overlaid by the selected
     * language. Only get(key) reads this.
     */
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, FileConfiguration> loadedConfigs = new HashMap<>();

    private FileConfiguration langConfig;
    private FileConfiguration fallbackConfig;

    public LangManager(final ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    // ─── Loading ──────────────────────────────────────────────────────────────

    /**
     * Loads all bundled language files (creating them from jar defaults if absent)
     * and populates the message cache for the configured locale.
     */
    public void load() {
        // Writes the bundled files first so the loop below reads disk copies where the jar
        // provides them.
        saveDefaultLangFiles();
        loadedConfigs.clear();
        for (final String lang : SUPPORTED) {
            loadedConfigs.put(lang, loadLangFile(lang));
        }

        final String selected = normalizeLocale(plugin.getConfig().getString("language", FALLBACK));
        // An unrecognised configured language collapses to "en" in normalizeLocale, so this
        // default only matters if a supported file failed to load.
        langConfig = loadedConfigs.getOrDefault(selected, loadedConfigs.get(FALLBACK));
        fallbackConfig = loadedConfigs.get(FALLBACK);

        buildCache();
    }

    /**
     * Reloads the language files and rebuilds the message cache.
     */
    public void reload() {
        cache.clear();
        load();
    }

    // ─── Accessors ────────────────────────────────────────────────────────────

    /**
     * Returns a message by key using the configured default language.
     *
     * @param key dot-separated path inside the language file
     * @return the message, or a placeholder if not found
     */
    public String get(final String key) {
        // Uses the prebuilt cache, so this form ignores player locale and reflects only the last
        // load.
        return cache.getOrDefault(key, "&cMessage not found: " + key);
    }

    /**
     * Returns a message by key using the player's client locale.
     */
    public String get(final Player player, final String key) {
        return get(resolveLocale(player), key);
    }

    /**
     * Returns a message by key with explicit locale selection.
     */
    public String get(final String locale, final String key) {
        // Reads the loaded configs directly rather than the cache, so any supported locale works
        // per call, with English then a not-found text as fallbacks.
        final String normalized = normalizeLocale(locale);
        final FileConfiguration config = loadedConfigs.getOrDefault(normalized, loadedConfigs.get(FALLBACK));
        if (config != null) {
            final String value = config.getString(key);
            if (value != null) {
                return value;
            }
        }
        if (fallbackConfig != null) {
            final String fallbackValue = fallbackConfig.getString(key);
            if (fallbackValue != null) {
                return fallbackValue;
            }
        }
        return "&cMessage not found: " + key;
    }

    /**
     * Returns a list of strings for the player's locale.
     */
    public List<String> getStringList(final Player player, final String key) {
        return getStringList(resolveLocale(player), key);
    }

    /**
     * Returns a list of strings with explicit locale selection.
     */
    public List<String> getStringList(final String locale, final String key) {
        final String normalized = normalizeLocale(locale);
        final FileConfiguration config = loadedConfigs.getOrDefault(normalized, loadedConfigs.get(FALLBACK));
        // Checks isList so that a scalar value under the key is not returned as a list.
        if (config != null && config.isList(key)) {
            return config.getStringList(key);
        }
        if (fallbackConfig != null && fallbackConfig.isList(key)) {
            return fallbackConfig.getStringList(key);
        }
        return Collections.emptyList();
    }

    /**
     * Returns the plugin prefix, sourced from the language file.
     */
    public String getPrefix() {
        return get("prefix");
    }

    public String getPrefix(final Player player) {
        return get(player, "prefix");
    }

    // ─── Internal helpers ─────────────────────────────────────────────────────

    private void buildCache() {
        cache.clear();
        if (fallbackConfig != null) {
            // Deep keys include section paths. getString returns null for sections, and those are
            // skipped.
            for (final String key : keysWithDefaults(fallbackConfig)) {
                final String value = fallbackConfig.getString(key);
                if (value != null) {
                    cache.put(key, value);
                }
            }
        }
        if (langConfig != null) {
            for (final String key : keysWithDefaults(langConfig)) {
                final String value = langConfig.getString(key);
                if (value != null) {
                    cache.put(key, value);
                }
            }
        }
    }

    /** The file's keys plus those only its bundled defaults hold, which getString resolves too. */
    private Set<String> keysWithDefaults(final FileConfiguration config) {
        final Set<String> keys = new LinkedHashSet<>(config.getKeys(true));
        if (config.getDefaults() != null) {
            keys.addAll(config.getDefaults().getKeys(true));
        }
        return keys;
    }

    private String resolveLocale(final Player player) {
        if (player != null && player.locale() != null) {
            return normalizeLocale(player.locale().toString());
        }
        return FALLBACK;
    }

    /**
     * Any "pt" variant maps to pt-br, and "es_MX" maps to "es". Blank, null or unrecognised
     * locales all become "en".
     */
    private String normalizeLocale(final String locale) {
        if (locale == null || locale.isBlank()) {
            return FALLBACK;
        }
        final String value = locale.toLowerCase(Locale.ROOT).replace('_', '-');
        if (value.startsWith("pt")) {
            return "pt-br";
        }
        if (value.startsWith("es")) {
            return "es";
        }
        if (value.startsWith("fr")) {
            return "fr";
        }
        if (value.startsWith("en")) {
            return "en";
        }
        return FALLBACK;
    }

    private FileConfiguration loadLangFile(final String lang) {
        final File langFolder = new File(plugin.getDataFolder(), "lang");
        final File file = new File(langFolder, lang + ".yml");

        // If the disk file is missing, the order is: the bundled file for this language, then the
        // bundled English file, then an empty config, so callers never receive null.
        if (!file.exists()) {
            plugin.getLogger().warning("Lang file not found: lang/" + lang + ".yml — using bundled defaults.");
            InputStream stream = plugin.getResource("lang/" + lang + ".yml");
            if (stream != null) {
                return YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
            }
            stream = plugin.getResource("lang/" + FALLBACK + ".yml");
            if (stream != null) {
                return YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
            }
            return new YamlConfiguration();
        }

        final YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file);
        final InputStream bundled = plugin.getResource("lang/" + lang + ".yml");
        if (bundled != null) {
            final YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8));
            // Bundled values act as defaults, so keys absent from an edited disk file still
            // resolve through getString.
            loaded.setDefaults(defaults);
        }
        return loaded;
    }

    private void saveDefaultLangFiles() {
        final File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }
        for (final String lang : SUPPORTED) {
            final File file = new File(langFolder, lang + ".yml");
            if (!file.exists()) {
                try (InputStream stream = plugin.getResource("lang/" + lang + ".yml")) {
                    // saveResource is only called when the jar has the file, since it fails for a
                    // missing resource. Existing disk files are never overwritten.
                    if (stream != null) {
                        plugin.saveResource("lang/" + lang + ".yml", false);
                    }
                } catch (final IOException ignored) {
                    // Only closing the check's stream can fail here.
                }
            }
        }
    }
}
