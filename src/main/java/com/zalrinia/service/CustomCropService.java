/*
 * Matches a block's new state against the configured custom crop definitions and resets a
 * harvested crop. findMature returns the first definition whose carrier material, age threshold
 * and, when IDs are listed, external block ID all match. The ID comes from ItemsAdder or
 * CustomCrops, looked up by reflection at runtime. Any lookup failure yields null, which counts as
 * no match. reset then puts the block back to its starting material or to age 0.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.model.CustomCropDefinition;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

public class CustomCropService {
    private final ZalriNiaPlugin plugin;

    public CustomCropService(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    /**
     * Definitions are tried in config order and the first full match wins. Material and age come
     * from newState, while the external ID is resolved from the block at its location.
     */
    public Optional<CustomCropDefinition> findMature(Block block, BlockState newState) {
        Material carrier = newState.getType();
        for (CustomCropDefinition definition : plugin.getPluginConfig().getCustomCrops()) {
            if (definition.carrierMaterial() != carrier) continue;
            // A negative matureAge turns off the age check. Otherwise block data that is not
            // Ageable, or an age below the threshold (for example age 6 against matureAge 7),
            // moves on to the next definition.
            if (definition.matureAge() >= 0) {
                BlockData data = newState.getBlockData();
                if (!(data instanceof Ageable ageable) || ageable.getAge() < definition.matureAge()) continue;
            }
            if (!definition.ids().isEmpty()) {
                String id = resolveExternalId(block, definition.provider());
                // The resolved ID is lower-cased before the lookup, so it can only match entries
                // stored in lower case.
                if (id == null || !definition.ids().contains(id.toLowerCase(Locale.ROOT))) continue;
            }
            return Optional.of(definition);
        }
        return Optional.empty();
    }

    public void reset(Block block, CustomCropDefinition definition) {
        Material reset = definition.resetMaterial();
        // Age 0 on fresh block data is used only when the crop resets to its own carrier and ages
        // are tracked; every other case falls through to a plain type change.
        if (reset == definition.carrierMaterial() && definition.matureAge() >= 0) {
            BlockData data = reset.createBlockData();
            if (data instanceof Ageable ageable) {
                ageable.setAge(0);
                // Both reset paths pass false for physics, so neighbouring blocks get no physics
                // update from the reset.
                block.setBlockData(ageable, false);
                return;
            }
        }
        block.setType(reset, false);
    }

    private String resolveExternalId(Block block, String provider) {
        // The provider name is matched in any case. An unknown provider, or a disabled
        // integration, returns null, and findMature then skips definitions that list IDs.
        return switch (provider.toUpperCase(Locale.ROOT)) {
            case "ITEMSADDER" -> plugin.getPluginConfig().isItemsAdderEnabled() ? resolveItemsAdder(block) : null;
            case "CUSTOMCROPS" -> plugin.getPluginConfig().isCustomCropsEnabled() ? resolveCustomCrops(block) : null;
            default -> null;
        };
    }

    private String resolveItemsAdder(Block block) {
        // The enabled check comes before Class.forName, so the API class is looked up only while
        // the plugin is running. LinkageError is caught alongside reflective errors.
        if (!plugin.getServer().getPluginManager().isPluginEnabled("ItemsAdder")) return null;
        try {
            Class<?> type = Class.forName("dev.lone.itemsadder.api.CustomBlock");
            Method lookup = type.getMethod("byAlreadyPlaced", Block.class);
            // byAlreadyPlaced is invoked as a static method (null receiver); a null result means
            // the block is not an ItemsAdder block.
            Object custom = lookup.invoke(null, block);
            if (custom == null) return null;
            Object id = custom.getClass().getMethod("getNamespacedID").invoke(custom);
            return id == null ? null : id.toString();
        } catch (ReflectiveOperationException | LinkageError exception) {
            plugin.getDebugService().log("special-plants", "ItemsAdder crop lookup failed: " + exception.getMessage());
            return null;
        }
    }

    private String resolveCustomCrops(Block block) {
        if (!plugin.getServer().getPluginManager().isPluginEnabled("CustomCrops")) return null;
        // The two API class names are tried in order, and the first one that yields an ID wins. A
        // reflective failure on one class moves on to the next.
        String[] apiClasses = {
            "net.momirealms.customcrops.api.CustomCropsAPI",
            "net.momirealms.customcrops.api.BukkitCustomCropsAPI"};
        for (String className : apiClasses) {
            try {
                Class<?> apiClass = Class.forName(className);
                Object api = resolveApiInstance(apiClass);
                if (api == null) continue;
                Object crop = invokeLocationLookup(api, block);
                if (crop == null) continue;
                // The accessor names are tried in order: a missing method is skipped and the first
                // non-null result is returned. If a crop has none of them, the next API class is
                // tried.
                for (String methodName : new String[] {"getId", "id", "getKey", "getNamespacedId"}) {
                    try {
                        Object id = crop.getClass().getMethod(methodName).invoke(crop);
                        if (id != null) return id.toString();
                    } catch (NoSuchMethodException ignored) {
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return null;
    }

    private Object resolveApiInstance(Class<?> apiClass) throws ReflectiveOperationException {
        for (String name : new String[] {"getInstance", "get", "instance"}) {
            try {
                Method method = apiClass.getMethod(name);
                // Non-static methods are skipped because the call uses a null receiver.
                if (!Modifier.isStatic(method.getModifiers())) continue;
                return method.invoke(null);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    private Object invokeLocationLookup(Object api, Block block) throws ReflectiveOperationException {
        // The method names are tried in priority order across all public methods, including
        // inherited ones, and only one-argument overloads are considered. For each candidate, a
        // Location parameter is preferred over a Block one.
        for (String name : new String[] {"getCropAt", "getCustomCrop", "getCrop"}) {
            for (Method method : api.getClass().getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != 1) continue;
                Class<?> parameter = method.getParameterTypes()[0];
                // The parameter type must accept the runtime class of the location, so a method
                // declared to take Location or Object qualifies.
                if (parameter.isAssignableFrom(block.getLocation().getClass())) {
                    return method.invoke(api, block.getLocation());
                }
                if (parameter.isAssignableFrom(block.getClass())) {
                    return method.invoke(api, block);
                }
            }
        }
        return null;
    }
}
