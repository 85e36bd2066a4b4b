/*
 * Checks the raw config.yml values read through plugin.getConfig() and records each problem as an
 * Issue with a severity, the config path and a message. validate checks top-level numeric ranges,
 * load-protection thresholds, protection-integration combinations and the enabled plant list. It
 * then hands the world, plant-settings and custom-crop sections to helper methods, which all
 * append to the same list. When nothing is found, a single INFO entry is returned instead of an
 * empty list, and the result is an unmodifiable copy.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.config.PluginConfig;
import com.zalrinia.model.DropDefinition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Validates config.yml and reports the issues found.
 */
public class ConfigValidator {
    private final ZalriNiaPlugin plugin;

    /**
     * INFO is used only for the "no problems" entry, WARNING for settings that are accepted but
     * risky or redundant, and ERROR for values that are invalid or out of range.
     */
    public enum Severity { INFO, WARNING, ERROR }

    /**
     * path is the dotted config key that caused the issue, or "config.yml" for the summary entry.
     */
    public record Issue(Severity severity, String path, String message) {}

    public ConfigValidator(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    public List<Issue> validate() {
        FileConfiguration config = plugin.getConfig();
        List<Issue> issues = new ArrayList<>();
        validateMode(config.getString("pistons.mode", "BOTH"), "pistons.mode", issues);
        // Each numeric setting is read with its default and passed to range, which reports an
        // ERROR naming the inclusive bounds when the value falls outside them.
        range(config.getInt("pistons.scan-radius", 1), 1, PluginConfig.MAX_PISTON_SCAN_RADIUS, "pistons.scan-radius", issues);
        range(config.getInt("pistons.column-scan-limit", 12), 1, PluginConfig.MAX_COLUMN_SCAN_LIMIT, "pistons.column-scan-limit", issues);
        range(config.getInt("performance.max-harvests-per-tick", 250), 1, 100_000,
            "performance.max-harvests-per-tick", issues);
        range(config.getInt("drops.max-entities-per-tick", 80), 1, 10_000,
            "drops.max-entities-per-tick", issues);
        range(config.getInt("recovery.snapshots-per-tick", 1), 1, 8,
            "recovery.snapshots-per-tick", issues);
        range(config.getInt("recovery.mature-plants-per-tick", 50), 1, 1_000,
            "recovery.mature-plants-per-tick", issues);
        range(config.getInt("recovery.max-startup-chunks", 500), 1, 100_000,
            "recovery.max-startup-chunks", issues);

        // These thresholds only ever warn: minimum-tps 8.0 gives a warning and 12.0 gives nothing.
        // An MSPT of 50 is exactly 20 TPS (1000 ms / 20 ticks), so only values above it warn.
        double minimumTps = config.getDouble("performance.load-protection.minimum-tps", 17.0D);
        double maximumMspt = config.getDouble("performance.load-protection.maximum-mspt", 45.0D);
        if (minimumTps < 10.0D) issues.add(new Issue(Severity.WARNING,
            "performance.load-protection.minimum-tps", "TPS muito baixo; a proteção pode agir tarde demais."));
        if (maximumMspt > 50.0D) issues.add(new Issue(Severity.WARNING,
            "performance.load-protection.maximum-mspt",
            "Acima de 50 ms o servidor já está abaixo de 20 TPS."));
        // The warning appears only when the integration is enabled and denial is switched on; with
        // both defaults (true, false) nothing is reported.
        if (config.getBoolean("integrations.worldguard.enabled", true)
            && config.getBoolean("integrations.worldguard.deny-in-regions", false)) {
            issues.add(new Issue(Severity.WARNING, "integrations.worldguard.deny-in-regions",
                "Bloqueia todas as colheitas LF-Pistons dentro de regiões, pois o crescimento automático não possui jogador."));
        }
        if (config.getBoolean("integrations.griefprevention.enabled", true)
            && config.getBoolean("integrations.griefprevention.deny-in-claims", false)) {
            issues.add(new Issue(Severity.WARNING, "integrations.griefprevention.deny-in-claims",
                "Bloqueia todas as colheitas LF-Pistons dentro de terrenos protegidos."));
        }

        // Duplicates are detected after normalization, so two entries that normalize to the same
        // material are flagged even when spelled differently. The first occurrence is accepted and
        // each later one gives a WARNING.
        Set<Material> seen = EnumSet.noneOf(Material.class);
        for (String value : config.getStringList("plants.enabled")) {
            Material material = Material.matchMaterial(value);
            if (material == null) {
                issues.add(new Issue(Severity.ERROR, "plants.enabled", "Material inválido: " + value));
                // An unknown name skips normalization, so one bad entry produces exactly one
                // ERROR.
                continue;
            }
            Material normalized = plugin.getPlantRegistry().normalizeInputMaterial(material);
            if (normalized == null) {
                issues.add(new Issue(Severity.ERROR, "plants.enabled",
                    "Planta vanilla não suportada: " + value));
            } else if (!seen.add(normalized)) {
                issues.add(new Issue(Severity.WARNING, "plants.enabled", "Planta duplicada: " + value));
            }
        }
        validatePlantSettings(config.getConfigurationSection("plants.settings"), "plants.settings", issues);
        validateProfilesAndWorlds(config, issues);
        validateCustomCrops(config.getConfigurationSection("custom-crops"), issues);
        // The summary entry is added only when every check passed, so callers never receive an
        // empty list.
        if (issues.isEmpty()) {
            issues.add(new Issue(Severity.INFO, "config.yml", "Nenhum problema encontrado."));
        }
        return List.copyOf(issues);
    }

    /**
     * Checks each world subsection: that its profile reference exists, its optional piston-mode,
     * and its plant-settings. A missing worlds section returns with no issue, and world entries
     * that are not sections are skipped.
     */
    private void validateProfilesAndWorlds(FileConfiguration config, List<Issue> issues) {
        ConfigurationSection profiles = config.getConfigurationSection("profiles");
        ConfigurationSection worlds = config.getConfigurationSection("worlds");
        if (worlds == null) return;
        for (String world : worlds.getKeys(false)) {
            ConfigurationSection section = worlds.getConfigurationSection(world);
            if (section == null) continue;
            // A blank profile, which is also the default, means no profile is used and is not
            // checked.
            String profile = section.getString("profile", "");
            // Profile names are matched ignoring case, as PluginConfig looks them up.
            if (!profile.isBlank() && (profiles == null || profiles.getKeys(false).stream()
                .noneMatch(key -> key.equalsIgnoreCase(profile) && profiles.isConfigurationSection(key)))) {
                // A key that matches by name but holds a plain value rather than a section still
                // counts as missing; for example "profiles.farm: 3" does not satisfy "profile:
                // FARM".
                issues.add(new Issue(Severity.ERROR, "worlds." + world + ".profile",
                    "Perfil inexistente: " + profile));
            }
            // piston-mode is checked only when the key is present; an empty value that is present
            // still gets the blank-mode ERROR.
            if (section.contains("piston-mode")) {
                validateMode(section.getString("piston-mode", ""), "worlds." + world + ".piston-mode", issues);
            }
            validatePlantSettings(section.getConfigurationSection("plant-settings"),
                "worlds." + world + ".plant-settings", issues);
        }
    }

    /**
     * Shared by the global plants.settings and each world's plant-settings; the path prefix keeps
     * their issues apart.
     */
    private void validatePlantSettings(ConfigurationSection section, String path, List<Issue> issues) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            Material material = Material.matchMaterial(key);
            // There is no continue here, so an invalid key that is a section still has its nested
            // values checked and can add more issues under the same key.
            if (material == null) issues.add(new Issue(Severity.ERROR, path + "." + key, "Material inválido."));
            ConfigurationSection plant = section.getConfigurationSection(key);
            if (plant == null) continue;
            range(plant.getInt("scan-radius", 1), 1, PluginConfig.MAX_PISTON_SCAN_RADIUS, path + "." + key + ".scan-radius", issues);
            // bone-meal is compared in upper case, so "harvest" is accepted; when the key is
            // absent, VANILLA is used and passes.
            String behavior = plant.getString("bone-meal", "VANILLA").toUpperCase(Locale.ROOT);
            if (!Set.of("VANILLA", "HARVEST", "DENY").contains(behavior)) {
                issues.add(new Issue(Severity.ERROR, path + "." + key + ".bone-meal",
                    "Use VANILLA, HARVEST ou DENY."));
            }
            validateDrops(plant.getStringList("drops"), path + "." + key + ".drops", issues);
        }
    }

    private void validateCustomCrops(ConfigurationSection section, List<Issue> issues) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection crop = section.getConfigurationSection(key);
            // Crops with enabled: false are skipped entirely, and enabled defaults to true when
            // absent.
            if (crop == null || !crop.getBoolean("enabled", true)) continue;
            if (Material.matchMaterial(crop.getString("carrier-material", "")) == null) {
                issues.add(new Issue(Severity.ERROR, "custom-crops." + key + ".carrier-material",
                    "Material carregador inválido."));
            }
            validateDrops(crop.getStringList("drops"), "custom-crops." + key + ".drops", issues);
        }
    }

    /**
     * Each drop string that DropDefinition.parse rejects gets its own ERROR under the same path,
     * so two bad drops give two issues.
     */
    private void validateDrops(List<String> drops, String path, List<Issue> issues) {
        for (String drop : drops) {
            if (DropDefinition.parse(drop).isEmpty()) {
                issues.add(new Issue(Severity.ERROR, path, "Drop inválido: " + drop));
            }
        }
    }

    /**
     * A null or blank mode stops with one ERROR; otherwise the value is upper-cased, so "sticky"
     * is accepted exactly when PistonMode has a constant of that name.
     */
    private void validateMode(String mode, String path, List<Issue> issues) {
        if (mode == null || mode.isBlank()) {
            issues.add(new Issue(Severity.ERROR, path, "O modo não pode ficar vazio."));
            return;
        }
        try {
            PluginConfig.PistonMode.valueOf(mode.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            issues.add(new Issue(Severity.ERROR, path, "Use NORMAL, STICKY ou BOTH."));
        }
    }

    /**
     * Both bounds are inclusive: with 1-8, a value of 8 passes and 9 is reported.
     */
    private void range(int value, int minimum, int maximum, String path, List<Issue> issues) {
        if (value < minimum || value > maximum) {
            issues.add(new Issue(Severity.ERROR, path,
                "Valor fora do intervalo seguro " + minimum + "-" + maximum + ": " + value));
        }
    }
}
