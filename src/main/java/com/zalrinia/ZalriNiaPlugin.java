/*
 * Bootstraps the plugin on a Bukkit server. onEnable writes the default config and loads
 * configuration and language first. It then builds the plant registry and the services, handing
 * the shared instances to the growth service, listeners, menu and command that need them.
 * Scheduled services start and the API is published to the services manager last. onDisable stops,
 * clears and unregisters these in null-guarded steps. reloadPlugin drops menu, inspection and
 * growth state, reloads configuration, language and plants, and restarts the scheduled services.
 * It then returns a sorted, readable diff of the config values captured before and after.
 */
package com.zalrinia;

import com.lf.core.LFBrandingUtil;
import com.zalrinia.api.ZalriNiaApi;
import com.zalrinia.command.ZalriNiaCommand;
import com.zalrinia.config.PluginConfig;
import com.zalrinia.gui.PlantsMenu;
import com.zalrinia.integration.ZalriNiaPlaceholderExpansion;
import com.zalrinia.lang.LangManager;
import com.zalrinia.listener.ChatInputListener;
import com.zalrinia.listener.GrowthListener;
import com.zalrinia.listener.InspectListener;
import com.zalrinia.listener.MenuListener;
import com.zalrinia.manager.MenuSessionManager;
import com.zalrinia.manager.PlantRegistry;
import com.zalrinia.service.ConfigBackupService;
import com.zalrinia.service.ConfigValidator;
import com.zalrinia.service.CustomCropService;
import com.zalrinia.service.DebugService;
import com.zalrinia.service.DropService;
import com.zalrinia.service.GrowthService;
import com.zalrinia.service.HistoryService;
import com.zalrinia.service.InspectService;
import com.zalrinia.service.ZalriNiaApiImpl;
import com.zalrinia.service.MaturePlantRecoveryService;
import com.zalrinia.service.PerformanceGuard;
import com.zalrinia.service.PistonService;
import com.zalrinia.service.ProtectionService;
import com.zalrinia.service.StatisticsService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class ZalriNiaPlugin extends JavaPlugin {

    /**
     * Each of these is assigned once in onEnable and handed out by the getters at the end of the
     * class. They stay null until their assignment runs, and stay null if enabling stops before
     * reaching it.
     */
    private PluginConfig pluginConfig;
    private LangManager langManager;
    private PlantRegistry plantRegistry;
    private MenuSessionManager menuSessionManager;
    private PlantsMenu plantsMenu;
    private DebugService debugService;
    private PistonService pistonService;
    private DropService dropService;
    private GrowthService growthService;
    private StatisticsService statisticsService;
    private PerformanceGuard performanceGuard;
    private ProtectionService protectionService;
    private CustomCropService customCropService;
    private ConfigBackupService configBackupService;
    private HistoryService historyService;
    private ConfigValidator configValidator;
    private InspectService inspectService;
    private MaturePlantRecoveryService maturePlantRecoveryService;
    /**
     * Assigned only after the scheduled services start, so getApi returns null until onEnable has
     * nearly finished.
     */
    private ZalriNiaApiImpl api;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when no file exists there yet, so
        // the loads below always have a file to read.
        saveDefaultConfig();

        pluginConfig = new PluginConfig(this);
        langManager = new LangManager(this);
        debugService = new DebugService(this);

        // Carrega a configuração base e o idioma antes dos demais serviços. Listeners, tasks e integrações
        // são registrados somente depois disso.
        pluginConfig.load();
        langManager.load();

        plantRegistry = new PlantRegistry(this);
        plantRegistry.load();
        pistonService = new PistonService(this);
        dropService = new DropService(this);
        statisticsService = new StatisticsService(this);
        performanceGuard = new PerformanceGuard(this);
        protectionService = new ProtectionService(this);
        customCropService = new CustomCropService(this);
        configBackupService = new ConfigBackupService(this);
        historyService = new HistoryService(this);
        configValidator = new ConfigValidator(this);
        inspectService = new InspectService();
        // GrowthService receives the piston and drop services in its constructor, so both must be
        // built before this line; moving it earlier would pass null.
        growthService = new GrowthService(this, pistonService, dropService);
        maturePlantRecoveryService = new MaturePlantRecoveryService(this);
        menuSessionManager = new MenuSessionManager();
        // The menu and the two menu listeners all receive this same MenuSessionManager instance,
        // which reloadPlugin and onDisable also clear.
        plantsMenu = new PlantsMenu(this, plantRegistry, menuSessionManager);

        // Listeners are registered only after all services exist, because they are handed this
        // plugin and the shared registry, session manager and menu.
        getServer().getPluginManager().registerEvents(new GrowthListener(this), this);
        getServer().getPluginManager().registerEvents(new InspectListener(this), this);
        getServer().getPluginManager().registerEvents(new MenuListener(this, plantRegistry, menuSessionManager, plantsMenu), this);
        getServer().getPluginManager().registerEvents(new ChatInputListener(this, plantRegistry, menuSessionManager, plantsMenu), this);

        ZalriNiaCommand command = new ZalriNiaCommand(this, plantsMenu);
        // getCommand returns null when the command is not declared in plugin.yml; in that case the
        // plugin still enables, just without an executor or tab completer.
        if (getCommand("zalrinia") != null) {
            getCommand("zalrinia").setExecutor(command);
            getCommand("zalrinia").setTabCompleter(command);
        }

        // Scheduled work starts only after the listeners and the command are in place.
        // reloadPlugin calls the same start methods on the guard and the recovery service again.
        statisticsService.start();
        performanceGuard.start();
        maturePlantRecoveryService.start();
        api = new ZalriNiaApiImpl(this);
        // Published to the Bukkit services manager so other plugins can look up ZalriNiaApi
        // without depending on this class.
        getServer().getServicesManager().register(ZalriNiaApi.class, api, this, ServicePriority.Normal);
        registerPlaceholderApi();

        LFBrandingUtil.sendEnableBanner("LF-Pistons", getPluginMeta().getVersion(), "Piston Control System");
    }

    private void registerPlaceholderApi() {
        // PlaceholderAPI is optional: the expansion class is only constructed when that plugin is
        // enabled, so its classes are not touched otherwise.
        if (!getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return;
        }
        try {
            new ZalriNiaPlaceholderExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion registered.");
        } catch (LinkageError exception) {
            getLogger().warning("PlaceholderAPI was detected but its expansion could not be registered: " + exception.getMessage());
        }
    }

    @Override
    public void onDisable() {
        // Each service call is null-guarded because onDisable can run after onEnable stopped
        // partway, leaving later fields unassigned.
        if (statisticsService != null) {
            statisticsService.shutdown();
        }
        if (dropService != null) {
            dropService.shutdown();
        }
        if (performanceGuard != null) {
            performanceGuard.stop();
        }
        if (maturePlantRecoveryService != null) {
            maturePlantRecoveryService.stop();
        }
        if (pistonService != null) {
            pistonService.clearCaches();
        }
        if (growthService != null) {
            growthService.clearState();
        }
        if (menuSessionManager != null) {
            menuSessionManager.clear();
        }
        if (inspectService != null) {
            inspectService.clear();
        }
        // Temporary debug mode is stopped only when it is currently active.
        if (debugService != null && debugService.isTemporaryEnabled()) {
            debugService.stopTemporary();
        }
        // Removes the api from the services manager, so other plugins no longer resolve it from
        // this plugin after disable.
        if (api != null) {
            getServer().getServicesManager().unregister(ZalriNiaApi.class, api);
        }

        LFBrandingUtil.sendDisableBanner("LF-Pistons", "Piston Control System");
    }

    public List<String> reloadPlugin() {
        // The config text is captured before anything reloads, so it can be diffed against the
        // text produced after the reload steps.
        String before = getConfig().saveToString();
        // Menu sessions, inspection data and growth state are cleared before the new config and
        // plants load, so state built under the old settings is dropped first.
        menuSessionManager.clear();
        inspectService.clear();
        growthService.clearState();

        pluginConfig.load();
        langManager.reload();
        plantRegistry.load();
        // Piston caches are cleared after the plants reload, so later lookups are rebuilt against
        // the new plant list.
        pistonService.clearCaches();
        performanceGuard.start();
        statisticsService.reloadSchedule();
        maturePlantRecoveryService.start();

        // Example: if the value at path scan-radius went from 8 to 12, the returned list holds the
        // line "scan-radius: 8 -> 12".
        return describeConfigChanges(before, getConfig().saveToString());
    }

    private List<String> describeConfigChanges(String beforeText, String afterText) {
        // Both snapshots are reparsed into separate YamlConfiguration objects, so each side is
        // compared as plain values rather than as raw text.
        YamlConfiguration before = YamlConfiguration.loadConfiguration(new StringReader(beforeText));
        YamlConfiguration after = YamlConfiguration.loadConfiguration(new StringReader(afterText));
        Map<String, String> oldValues = new LinkedHashMap<>();
        Map<String, String> newValues = new LinkedHashMap<>();
        flatten(before, "", oldValues);
        flatten(after, "", newValues);

        // The TreeSet merges the paths from both sides without duplicates and sorts them, so the
        // output order is stable; for example, drops.grouped is listed before scan-radius.
        Set<String> paths = new TreeSet<>();
        paths.addAll(oldValues.keySet());
        paths.addAll(newValues.keySet());

        List<String> changes = new ArrayList<>();
        for (String path : paths) {
            String oldValue = oldValues.get(path);
            String newValue = newValues.get(path);
            // flatten stores String.valueOf of each value, so a null from get here only means the
            // path is absent on that side, never a stored null.
            if (Objects.equals(oldValue, newValue)) {
                continue;
            }
            // A path present only after the reload becomes "path: adicionado = value". A path
            // present only before becomes "path: removido (era value)".
            if (oldValue == null) {
                changes.add(path + ": adicionado = " + newValue);
            } else if (newValue == null) {
                changes.add(path + ": removido (era " + oldValue + ")");
            } else {
                changes.add(path + ": " + oldValue + " -> " + newValue);
            }
        }
        // The returned list is unmodifiable, so callers cannot add to it.
        return List.copyOf(changes);
    }

    private void flatten(ConfigurationSection section, String prefix, Map<String, String> output) {
        // getKeys(false) returns only direct children; nesting is handled by recursion with a
        // dotted prefix, so key radius under section scan becomes scan.radius.
        for (String key : section.getKeys(false)) {
            String path = prefix.isEmpty() ? key : prefix + "." + key;
            // Sections are never stored as entries, so adding or removing an empty section does
            // not show in the diff. A key that changes from a section to a plain value shows as
            // its old leaf paths removed and the new path added.
            if (section.isConfigurationSection(key)) {
                ConfigurationSection child = section.getConfigurationSection(key);
                if (child != null) {
                    flatten(child, path, output);
                }
            } else {
                Object value = section.get(key);
                // Non-section values, lists included, are stored as their string form; for
                // example, a list of wheat and carrots becomes [wheat, carrots].
                output.put(path, String.valueOf(value));
            }
        }
    }

    private List<String> describeChanges(PluginConfig.Snapshot before, PluginConfig.Snapshot after) {
        List<String> changes = new ArrayList<>();
        if (before.pistonMode() != after.pistonMode()) {
            changes.add("modo: " + before.pistonMode() + " -> " + after.pistonMode());
        }
        if (before.poweredOnly() != after.poweredOnly()) {
            changes.add("powered-only: " + before.poweredOnly() + " -> " + after.poweredOnly());
        }
        if (before.scanRadius() != after.scanRadius()) {
            changes.add("scan-radius: " + before.scanRadius() + " -> " + after.scanRadius());
        }
        if (before.columnScanLimit() != after.columnScanLimit()) {
            changes.add("column-scan-limit: " + before.columnScanLimit() + " -> " + after.columnScanLimit());
        }
        if (before.cachePerTick() != after.cachePerTick() || before.cacheSeconds() != after.cacheSeconds()) {
            changes.add("cache: per-tick=" + before.cachePerTick() + "/" + before.cacheSeconds() + "s -> per-tick=" + after.cachePerTick() + "/" + after.cacheSeconds() + "s");
        }
        Set<String> added = new HashSet<>(after.plants());
        added.removeAll(before.plants());
        if (!added.isEmpty()) {
            changes.add("plantas adicionadas: " + String.join(", ", added));
        }
        Set<String> removed = new HashSet<>(before.plants());
        removed.removeAll(after.plants());
        if (!removed.isEmpty()) {
            changes.add("plantas removidas: " + String.join(", ", removed));
        }
        if (!before.worlds().equals(after.worlds())) {
            changes.add("mundos configurados: " + before.worlds() + " -> " + after.worlds());
        }
        if (!before.profiles().equals(after.profiles())) {
            changes.add("perfis: " + before.profiles() + " -> " + after.profiles());
        }
        if (before.maxHarvestsPerTick() != after.maxHarvestsPerTick()) {
            changes.add("limite/tick: " + before.maxHarvestsPerTick() + " -> " + after.maxHarvestsPerTick());
        }
        if (before.groupedDrops() != after.groupedDrops() || before.maxDropEntitiesPerTick() != after.maxDropEntitiesPerTick()) {
            changes.add("drops: agrupados=" + after.groupedDrops() + ", limite=" + after.maxDropEntitiesPerTick());
        }
        return List.copyOf(changes);
    }

    /**
     * These return the single instances assigned in onEnable; called before onEnable has run, they
     * return null.
     */
    public PluginConfig getPluginConfig() { return pluginConfig; }
    public LangManager getLangManager() { return langManager; }
    public PlantRegistry getPlantRegistry() { return plantRegistry; }
    public MenuSessionManager getMenuSessionManager() { return menuSessionManager; }
    public PlantsMenu getPlantsMenu() { return plantsMenu; }
    public DebugService getDebugService() { return debugService; }
    public PistonService getPistonService() { return pistonService; }
    public DropService getDropService() { return dropService; }
    public GrowthService getGrowthService() { return growthService; }
    public StatisticsService getStatisticsService() { return statisticsService; }
    public PerformanceGuard getPerformanceGuard() { return performanceGuard; }
    public ProtectionService getProtectionService() { return protectionService; }
    public CustomCropService getCustomCropService() { return customCropService; }
    public ConfigBackupService getConfigBackupService() { return configBackupService; }
    public HistoryService getHistoryService() { return historyService; }
    public ConfigValidator getConfigValidator() { return configValidator; }
    public InspectService getInspectService() { return inspectService; }
    public MaturePlantRecoveryService getMaturePlantRecoveryService() { return maturePlantRecoveryService; }
    public ZalriNiaApi getApi() { return api; }

}
