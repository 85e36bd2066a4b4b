/*
 * Harvests plants when they grow next to a valid piston, either by intercepting a growth event or
 * by re-checking a block that is already mature. Both paths resolve the plant through the custom
 * crop service or the plant registry, find a piston within the plant's scan radius and build
 * drops. They then run prepareHarvest, the block reset and finishHarvest in that order, so pre
 * event listeners can veto the harvest or change drops before any block is touched. Column plants
 * are cut down to their bottom block instead of being reset. A short-lived map of fertilized
 * locations, filled by markFertilized, makes natural growth events near recent bone meal be
 * ignored.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.api.event.HarvestPostEvent;
import com.zalrinia.api.event.HarvestPreEvent;
import com.zalrinia.model.BoneMealBehavior;
import com.zalrinia.model.CustomCropDefinition;
import com.zalrinia.model.PlantSettings;
import com.zalrinia.util.BlockKey;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.AmethystCluster;
import org.bukkit.block.data.type.CaveVinesPlant;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class GrowthService {
    /**
     * Plants that grow as vertical stacks; these are harvested by cutting the column rather than
     * by resetting an age stage.
     */
    private static final Set<Material> COLUMN_PLANTS = EnumSet.of(Material.SUGAR_CANE, Material.BAMBOO, Material.CACTUS, Material.KELP);
    private final ZalriNiaPlugin plugin;
    private final PistonService pistonService;
    private final DropService dropService;
    /**
     * Location to expiry time in epoch milliseconds for spots near recent bone meal use; entries
     * leave only through the throttled cleanup or the clear methods.
     */
    private final Map<BlockKey, Long> fertilizedBlocks = new HashMap<>();
    /**
     * Earliest time the next sweep of expired fertilized entries may run; zero lets a sweep run at
     * once.
     */
    private long nextFertilizedCleanupAt;

    public GrowthService(ZalriNiaPlugin plugin, PistonService pistonService, DropService dropService) {
        this.plugin = plugin;
        this.pistonService = pistonService;
        this.dropService = dropService;
    }

    /**
     * Treats the change as natural growth, so the fertilized-location check applies and bone meal
     * behavior is not consulted.
     */
    public void handle(Block block, BlockState newState, Cancellable event) {
        handle(block, newState, event, false);
    }

    /**
     * The block is the one the event fired on and newState the state it would become; the harvest
     * uses newState's block as the plant location. When a harvest goes ahead the event is
     * cancelled and a reset state is written instead.
     */
    public void handle(Block block, BlockState newState, Cancellable event, boolean boneMeal) {
        if (!plugin.getPluginConfig().isWorldEnabled(block.getWorld())) return;
        // Custom crops take priority and skip all registry, fertilizer and bone meal checks below.
        var custom = plugin.getCustomCropService().findMature(newState.getBlock(), newState).orElse(null);
        if (custom != null) {
            handleCustomCrop(newState.getBlock(), custom, event);
            return;
        }
        Material rawNewType = newState.getType();

        // Intermediate amethyst bud stages are never harvested
        if (rawNewType == Material.SMALL_AMETHYST_BUD || rawNewType == Material.MEDIUM_AMETHYST_BUD || rawNewType == Material.LARGE_AMETHYST_BUD) {
            return;
        }
        Block affected = newState.getBlock();
        World world = affected.getWorld();
        // Both the old and new types are normalized because growth can change the material, as
        // when a torchflower crop becomes a torchflower.
        Material sourceType = plugin.getPlantRegistry().normalizeInputMaterial(block.getType());
        Material newType = plugin.getPlantRegistry().normalizeInputMaterial(rawNewType);
        boolean sourceRegistered = plugin.getPlantRegistry().isRegisteredNormalized(sourceType, world);
        boolean newRegistered = plugin.getPlantRegistry().isRegisteredNormalized(newType, world);
        // Either side being registered is enough, so growth that turns a registered crop into its
        // grown form still passes.
        if (!sourceRegistered && !newRegistered) return;

        // Natural growth inside the fertilized window is skipped at the event block and, when
        // different, at the affected block; bone meal calls bypass this and are filtered by
        // behavior instead.
        if (!boneMeal && (isRecentlyFertilized(block) || !affected.equals(block) && isRecentlyFertilized(affected))) {
            plugin.getDebugService().log("growth-events", "Ignoring fertilized growth at " + format(affected));
            return;
        }

        // The new type wins when it normalizes to a plant; otherwise the source type picks the
        // settings.
        Material effectiveType = newType != null ? newType : sourceType;
        if (effectiveType == null) return;
        PlantSettings settings = plugin.getPluginConfig().getPlantSettings(world, effectiveType);
        // Bone meal growth is harvested only under the HARVEST behavior; for any other behavior
        // the event is left alone.
        if (boneMeal && settings.boneMealBehavior() != BoneMealBehavior.HARVEST) return;
        // Column plants are routed before the stage test because they are judged by column length,
        // not age.
        if (COLUMN_PLANTS.contains(effectiveType)) {
            handleColumnPlantGrowth(block, affected, effectiveType, settings, event);
            return;
        }
        if (!isHarvestStage(sourceType, newType, rawNewType, newState)) return;
        Block piston = pistonService.findValidPiston(affected, settings.scanRadius());
        if (piston == null) return;
        List<ItemStack> drops = dropService.createDrops(effectiveType, 1, settings);
        HarvestPreEvent pre = prepareHarvest(affected, piston, effectiveType, null, 1, drops);
        if (pre == null) return;
        // Cancel first, then write the reset, so the grown state is discarded and the reset
        // written here is what remains.
        event.setCancelled(true);
        applyReset(affected, sourceType, newType, rawNewType, newState);
        // Queues the pre event's drop list, not the local one, so any changes listeners made to it
        // are what drops.
        finishHarvest(affected, piston, effectiveType, null, 1, pre.getDrops());
    }

    /**
     * Harvests a plant that is already mature in place, with no growth event to cancel; returns
     * true only when the block was reset or cut and drops were queued. Column plants go straight
     * to the column harvest without a maturity test.
     */
    public boolean harvestExisting(Block inputBlock) {
        if (inputBlock == null || !plugin.getPluginConfig().isWorldEnabled(inputBlock.getWorld())) return false;
        var custom = plugin.getCustomCropService().findMature(inputBlock, inputBlock.getState()).orElse(null);
        if (custom != null) {
            Block piston = pistonService.findValidPiston(inputBlock, custom.scanRadius());
            if (piston == null) return false;
            HarvestPreEvent pre = prepareHarvest(inputBlock, piston, custom.displayMaterial(), custom.key(), 1, dropService.createCustomDrops(custom.drops(), 1));
            if (pre == null) return false;
            plugin.getCustomCropService().reset(inputBlock, custom);
            finishHarvest(inputBlock, piston, custom.displayMaterial(), custom.key(), 1, pre.getDrops());
            return true;
        }

        // A pitcher plant's upper half is redirected to its base so the maturity test, piston scan
        // and reset use the lower block.
        Block block = resolveExistingBase(inputBlock);
        Material plant = normalizeExistingPlant(block.getType());
        if (plant == null || !plugin.getPlantRegistry().isRegisteredNormalized(plant, block.getWorld())) return false;
        PlantSettings settings = plugin.getPluginConfig().getPlantSettings(block.getWorld(), plant);
        if (COLUMN_PLANTS.contains(plant)) return handleColumnPlantGrowth(block, block, plant, settings, null);
        if (!isExistingMature(block, plant)) return false;
        Block piston = pistonService.findValidPiston(block, settings.scanRadius());
        if (piston == null) return false;
        HarvestPreEvent pre = prepareHarvest(block, piston, plant, null, 1, dropService.createDrops(plant, 1, settings));
        if (pre == null) return false;
        resetExistingPlant(block, plant);
        finishHarvest(block, piston, plant, null, 1, pre.getDrops());
        plugin.getDebugService().log("growth-events", "Recovered mature " + plant + " at " + format(block));
        return true;
    }

    private Block resolveExistingBase(Block block) {
        if (block.getType() != Material.PITCHER_PLANT) return block;
        var data = block.getBlockData();
        // The Y check keeps getRelative from stepping below the world floor.
        if (data instanceof Bisected b && b.getHalf() == Bisected.Half.TOP && block.getY() > block.getWorld().getMinHeight()) {
            return block.getRelative(BlockFace.DOWN);
        }
        return block;
    }

    /**
     * The grown torchflower and pitcher plant are mapped back to their crop types so they share
     * the crop's settings and reset path.
     */
    private Material normalizeExistingPlant(Material material) {
        if (material == Material.TORCHFLOWER) return Material.TORCHFLOWER_CROP;
        if (material == Material.PITCHER_PLANT) return Material.PITCHER_CROP;
        return plugin.getPlantRegistry().normalizeInputMaterial(material);
    }

    /**
     * Data without an age counts as mature; for ageable data, an age at or above the maximum
     * counts, for example age 7 of a maximum 7.
     */
    private boolean isExistingMature(Block block, Material plant) {
        if (plant == Material.CAVE_VINES) {
            var data = block.getBlockData();
            return data instanceof CaveVinesPlant vines && vines.hasBerries();
        }
        if (plant == Material.PUMPKIN || plant == Material.MELON || plant == Material.AMETHYST_CLUSTER) {
            return true;
        }
        // Torchflower and pitcher crops are mature as the grown plant, or a pitcher crop at its
        // final stage, as in isHarvestStage.
        if (plant == Material.TORCHFLOWER_CROP) return block.getType() == Material.TORCHFLOWER;
        if (plant == Material.PITCHER_CROP) return block.getType() == Material.PITCHER_PLANT || isFinalPitcherGrowth(block.getState());
        var data = block.getBlockData();
        return !(data instanceof Ageable ageable) || ageable.getAge() >= ageable.getMaximumAge();
    }

    /**
     * Pumpkins and melons are removed, cave vines keep their block but lose berries, and any other
     * plant is set to age 0 from its current state. Every write passes false so the reset does not
     * trigger physics updates on neighbours.
     */
    private void resetExistingPlant(Block block, Material plant) {
        switch (plant) {
            case PUMPKIN, MELON -> block.setType(Material.AIR, false);
            case TORCHFLOWER_CROP -> resetTorchflowerCrop(block);
            case PITCHER_CROP -> resetPitcherCrop(block);
            case AMETHYST_CLUSTER -> resetAmethyst(block);
            case CAVE_VINES -> {
                var data = block.getBlockData();
                if (data instanceof CaveVinesPlant vines) {
                    vines.setBerries(false);
                    block.setBlockData(vines, false);
                }
            }
            default -> resetToFirstStage(block, block.getState());
        }
    }

    /**
     * Decides from the state growth would produce: a torchflower crop becoming a torchflower, a
     * pitcher crop reaching its plant form or last age, cave vines gaining berries, or any other
     * plant that has no stages or has reached its top stage. Torchflower and pitcher crop types
     * are excluded from the general rule, so their intermediate ages never count.
     */
    private boolean isHarvestStage(Material sourceType, Material newType, Material rawNewType, BlockState newState) {
        if (sourceType == Material.TORCHFLOWER_CROP && rawNewType == Material.TORCHFLOWER) return true;
        if (sourceType == Material.PITCHER_CROP && (rawNewType == Material.PITCHER_PLANT || isFinalPitcherGrowth(newState))) return true;
        // Cave vines are ripe only when the new state carries berries.
        if (newType == Material.CAVE_VINES) return newState.getBlockData() instanceof CaveVinesPlant vines && vines.hasBerries();
        return newType != null && newType != Material.TORCHFLOWER_CROP && newType != Material.PITCHER_CROP && (!plugin.getPlantRegistry().isStageBasedNormalized(newType) || isFinalStage(newState));
    }

    /**
     * Mirrors the branches of isHarvestStage so each kind is reset the way it matured; a plant
     * matching no branch gets no write here, leaving the block as it was before the cancelled
     * growth.
     */
    private void applyReset(Block block, Material sourceType, Material newType, Material rawNewType, BlockState newState) {
        if (sourceType == Material.TORCHFLOWER_CROP && rawNewType == Material.TORCHFLOWER) resetTorchflowerCrop(block);
        else if (sourceType == Material.PITCHER_CROP && (rawNewType == Material.PITCHER_PLANT || isFinalPitcherGrowth(newState))) {
            resetPitcherCrop(block);
        } else if (newType == Material.AMETHYST_CLUSTER) resetAmethyst(block);
        else if (plugin.getPlantRegistry().isStageBasedNormalized(newType)) resetToFirstStage(block, newState);
    }

    /**
     * Follows the same order as the vanilla path: piston, drops, pre event, cancel, reset through
     * the custom crop service, then finish.
     */
    private void handleCustomCrop(Block block, CustomCropDefinition definition, Cancellable event) {
        Block piston = pistonService.findValidPiston(block, definition.scanRadius());
        if (piston == null) return;
        List<ItemStack> drops = dropService.createCustomDrops(definition.drops(), 1);
        HarvestPreEvent pre = prepareHarvest(block, piston, definition.displayMaterial(), definition.key(), 1, drops);
        if (pre == null) return;
        event.setCancelled(true);
        plugin.getCustomCropService().reset(block, definition);
        finishHarvest(block, piston, definition.displayMaterial(), definition.key(), 1, pre.getDrops());
    }

    /**
     * Cuts every matching block above the column's bottom block and leaves the bottom to regrow;
     * the event is null when called from harvestExisting. Example: cane at y 64 to 66 growing into
     * y 67 gives bottom 64, a virtual top at 67 and three units; y 65 and 66 become air, and y 67
     * is never placed because the event is cancelled.
     */
    private boolean handleColumnPlantGrowth(Block eventBlock, Block affected, Material plant, PlantSettings settings, Cancellable event) {
        ColumnBounds bounds = findColumnBounds(eventBlock, affected, plant);
        if (bounds == null) return false;
        Block pistonTarget = pistonService.findValidPistonTargetInColumn(bounds.bottom(), bounds.top(), plant, settings.scanRadius());
        if (pistonTarget == null) return false;
        int units = countColumnUnits(bounds, plant);
        if (units <= 0) return false;
        List<ItemStack> drops = dropService.createDrops(plant, units, settings);
        // The column top serves as the plant location for protection, drops and events.
        HarvestPreEvent pre = prepareHarvest(bounds.top(), pistonTarget, plant, null, units, drops);
        if (pre == null) return false;
        if (event != null) event.setCancelled(true);
        for (Block cursor = bounds.bottom().getRelative(BlockFace.UP); cursor.getY() <= bounds.top().getY(); cursor = cursor.getRelative(BlockFace.UP)) {
            if (isColumnPlant(cursor.getType(), plant)) cursor.setType(Material.AIR, false);
        }
        finishHarvest(bounds.top(), pistonTarget, plant, null, units, pre.getDrops());
        plugin.getDebugService().log("special-plants", "Column harvest " + plant + " at " + format(bounds.bottom()) + " units=" + units);
        return true;
    }

    /**
     * Counts matching blocks above the bottom, plus one for the virtual top the growth would have
     * added; without a virtual top, a column of only its bottom block scores 0 and the caller
     * skips it.
     */
    private int countColumnUnits(ColumnBounds bounds, Material plant) {
        int units = bounds.virtualTop() ? 1 : 0;
        for (Block cursor = bounds.bottom().getRelative(BlockFace.UP); cursor.getY() <= bounds.top().getY(); cursor = cursor.getRelative(BlockFace.UP)) {
            if (isColumnPlant(cursor.getType(), plant)) units++;
        }
        return units;
    }

    /**
     * Returns the pre event when protection allows the harvest, the performance guard grants a
     * slot and no listener cancels it; otherwise returns null, logging the reason for the first
     * two.
     */
    private HarvestPreEvent prepareHarvest(Block plantBlock, Block piston, Material plant, String customId, int units, List<ItemStack> drops) {
        if (!plugin.getProtectionService().canHarvest(plantBlock)) {
            plugin.getDebugService().log("growth-events", "Harvest denied by protection at " + format(plantBlock));
            return null;
        }
        if (!plugin.getPerformanceGuard().tryAcquire()) {
            plugin.getDebugService().log("growth-events", "Harvest throttled at " + format(plantBlock));
            return null;
        }
        HarvestPreEvent event = new HarvestPreEvent(plantBlock, piston, plant, customId, units, drops);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled() ? null : event;
    }

    /**
     * Called only after the block has been reset or cut; queues the drops, adds the units to the
     * world and plant statistics, then fires the post event.
     */
    private void finishHarvest(Block plantBlock, Block piston, Material plant, String customId, int units, List<ItemStack> drops) {
        dropService.queue(plantBlock, drops);
        plugin.getStatisticsService().record(plantBlock.getWorld().getName(), plant, units);
        Bukkit.getPluginManager().callEvent(new HarvestPostEvent(plantBlock, piston, plant, customId, units, drops));
    }

    /**
     * Each scan stops at the configured step limit, at the world's height bounds, or at the first
     * non-matching block. When the anchor is the empty spot above the column, scanning starts from
     * the block below it and virtualTop marks the anchor as an extra unit.
     */
    private ColumnBounds findColumnBounds(Block eventBlock, Block affected, Material plant) {
        Block anchor = findColumnAnchor(eventBlock, affected, plant);
        if (anchor == null) return null;
        boolean virtualTop = false;
        Block bottom = anchor;
        // Anchor is the empty spot just above the column: scan from the plant below it
        if (!isColumnPlant(bottom.getType(), plant) && bottom.getY() > bottom.getWorld().getMinHeight() && isColumnPlant(bottom.getRelative(BlockFace.DOWN).getType(), plant)) {
            bottom = bottom.getRelative(BlockFace.DOWN);
            virtualTop = true;
        }
        Block top = bottom;
        int limit = plugin.getPluginConfig().getColumnScanLimit();
        int count = 0;
        while (count++ < limit && bottom.getY() > bottom.getWorld().getMinHeight() && isColumnPlant(bottom.getRelative(BlockFace.DOWN).getType(), plant)) {
            bottom = bottom.getRelative(BlockFace.DOWN);
        }
        count = 0;
        while (count++ < limit && top.getY() < top.getWorld().getMaxHeight() - 1 && isColumnPlant(top.getRelative(BlockFace.UP).getType(), plant)) {
            top = top.getRelative(BlockFace.UP);
        }
        // The anchor becomes the top only if the upward scan did not already pass it.
        if (virtualTop && anchor.getY() > top.getY()) top = anchor;
        return new ColumnBounds(bottom, top, virtualTop);
    }

    /**
     * Tries, in order, a matching affected block, a matching event block, either one sitting on a
     * matching block, and finally the block above the affected one; null means no column touches
     * the event.
     */
    private Block findColumnAnchor(Block eventBlock, Block affected, Material plant) {
        if (isColumnPlant(affected.getType(), plant)) return affected;
        if (isColumnPlant(eventBlock.getType(), plant)) return eventBlock;
        if (affected.getY() > affected.getWorld().getMinHeight() && isColumnPlant(affected.getRelative(BlockFace.DOWN).getType(), plant)) return affected;
        if (eventBlock.getY() > eventBlock.getWorld().getMinHeight() && isColumnPlant(eventBlock.getRelative(BlockFace.DOWN).getType(), plant)) return eventBlock;
        if (affected.getY() < affected.getWorld().getMaxHeight() - 1 && isColumnPlant(affected.getRelative(BlockFace.UP).getType(), plant)) return affected.getRelative(BlockFace.UP);
        return null;
    }

    /**
     * Compares after normalization, so any material the registry normalizes to the expected plant
     * counts as part of the column.
     */
    private boolean isColumnPlant(Material actual, Material expected) {
        return plugin.getPlantRegistry().normalizeInputMaterial(actual) == expected;
    }

    /**
     * Marks the block and up to eight blocks above and below it as fertilized for 2.5 seconds,
     * skipping positions outside the world's height range; marking a spot again overwrites its
     * expiry.
     */
    public void markFertilized(Block block) {
        long expiresAt = System.currentTimeMillis() + 2500L;
        markFertilizedLocation(block, expiresAt);
        for (int distance = 1; distance <= 8; distance++) {
            if (block.getY() + distance < block.getWorld().getMaxHeight()) markFertilizedLocation(block.getRelative(BlockFace.UP, distance), expiresAt);
            if (block.getY() - distance >= block.getWorld().getMinHeight()) markFertilizedLocation(block.getRelative(BlockFace.DOWN, distance), expiresAt);
        }
    }

    private void markFertilizedLocation(Block block, long expiresAt) {
        fertilizedBlocks.put(BlockKey.of(block), expiresAt);
    }

    /**
     * Expiry is inclusive: an entry expiring at the current millisecond still counts.
     */
    private boolean isRecentlyFertilized(Block block) {
        long now = System.currentTimeMillis();
        cleanupFertilizedBlocks(now);
        Long expiresAt = fertilizedBlocks.get(BlockKey.of(block));
        return expiresAt != null && expiresAt >= now;
    }

    /**
     * Sweeps at most once per second and only when the map has entries, so frequent growth events
     * do not scan the whole map each time.
     */
    private void cleanupFertilizedBlocks(long now) {
        if (fertilizedBlocks.isEmpty() || now < nextFertilizedCleanupAt) return;
        nextFertilizedCleanupAt = now + 1000L;
        var it = fertilizedBlocks.entrySet().iterator();
        while (it.hasNext()) if (it.next().getValue() < now) it.remove();
    }

    public void clearWorld(World world) { fertilizedBlocks.keySet().removeIf(key -> key.world().equals(world.getName())); }

    /**
     * Zeroing the cleanup time lets the next check sweep right away.
     */
    public void clearState() { fertilizedBlocks.clear(); nextFertilizedCleanupAt = 0; }

    private boolean isFinalPitcherGrowth(BlockState newState) {
        return newState.getType() == Material.PITCHER_CROP && isFinalStage(newState);
    }

    /**
     * Non-ageable data counts as final, so plants without stages always pass.
     */
    private boolean isFinalStage(BlockState state) {
        var data = state.getBlockData();
        return !(data instanceof Ageable ageable) || ageable.getAge() >= ageable.getMaximumAge();
    }

    /**
     * Starts from newState's data rather than the block's current data, keeping its other
     * properties while setting age 0.
     */
    private void resetToFirstStage(Block block, BlockState newState) {
        var data = newState.getBlockData();
        if (data instanceof Ageable ageable) ageable.setAge(0);
        block.setBlockData(data, false);
    }

    private void resetTorchflowerCrop(Block block) {
        var data = Material.TORCHFLOWER_CROP.createBlockData();
        if (data instanceof Ageable ageable) ageable.setAge(0);
        block.setBlockData(data, false);
    }

    /**
     * The upper half is cleared once before writing the base and once more on the next server
     * tick, so an upper block present at that point is also removed.
     */
    private void resetPitcherCrop(Block block) {
        clearPitcherUpper(block);
        var data = Material.PITCHER_CROP.createBlockData();
        if (data instanceof Ageable ageable) ageable.setAge(0);
        block.setBlockData(data, false);
        Bukkit.getScheduler().runTask(plugin, () -> clearPitcherUpper(block));
    }

    private void clearPitcherUpper(Block base) {
        Block above = base.getRelative(BlockFace.UP);
        if (above.getType() == Material.PITCHER_PLANT || above.getType() == Material.PITCHER_CROP) above.setType(Material.AIR, false);
    }

    /**
     * Turns a cluster back into a small bud, carrying over facing and waterlogging when both data
     * types support them; otherwise only the type is set.
     */
    private void resetAmethyst(Block block) {
        var oldData = block.getBlockData();
        var newData = Material.SMALL_AMETHYST_BUD.createBlockData();
        if (oldData instanceof AmethystCluster oldCluster && newData instanceof AmethystCluster newCluster) {
            newCluster.setFacing(oldCluster.getFacing());
            if (oldData instanceof Waterlogged oldWaterlogged && newData instanceof Waterlogged newWaterlogged)
                newWaterlogged.setWaterlogged(oldWaterlogged.isWaterlogged());
            block.setBlockData(newCluster, false);
        } else block.setType(Material.SMALL_AMETHYST_BUD, false);
    }

    private String format(Block block) { return block.getWorld().getName() + ":" + block.getX() + "," + block.getY() + "," + block.getZ(); }

    /**
     * virtualTop is true when top is the empty spot growth was about to fill rather than an
     * existing plant block.
     */
    private record ColumnBounds(Block bottom, Block top, boolean virtualTop) {}
}
