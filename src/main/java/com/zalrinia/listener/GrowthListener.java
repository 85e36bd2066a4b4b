/*
 * Routes vanilla growth events for registered plants into the growth service and keeps the piston
 * service's cached data in step with world changes. The fertilize, grow and spread handlers run at
 * HIGHEST and skip already-cancelled events. Each first filters cheaply on whether the world is
 * enabled and on registry membership of the block, its new type, a custom crop carrier, or the
 * block below, and only then calls the growth service, which may cancel the event. Piston
 * placement, breaking and physics changes invalidate piston data around the block, and chunk and
 * world unloads drop cached data. Chunk loads can queue a mature-plant recovery scan when
 * configured.
 */
package com.zalrinia.listener;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.model.BoneMealBehavior;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class GrowthListener implements Listener {

    /**
     * Heads and moving pistons are included, so changes to an extended or moving piston also count
     * as piston changes.
     */
    private static final Set<Material> PISTONS = EnumSet.of(
            Material.PISTON,
            Material.STICKY_PISTON,
            Material.PISTON_HEAD,
            Material.MOVING_PISTON
    );

    private final ZalriNiaPlugin plugin;

    public GrowthListener(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The fertilized block must pass the plant filter before any affected state is looked at.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFertilize(BlockFertilizeEvent event) {
        if (!mayBeSupportedPlant(event.getBlock())) {
            return;
        }

        boolean harvested = false;

        for (BlockState state : event.getBlocks()) {
            // A state whose own type is not a supported plant is judged by the fertilized block's
            // plant instead, so states created by bone-mealing a plant still follow that plant's
            // settings.
            Material normalized = plugin.getPlantRegistry().normalizeInputMaterial(state.getType());
            if (normalized == null) {
                normalized = plugin.getPlantRegistry().normalizeInputMaterial(event.getBlock().getType());
            }
            if (normalized == null) {
                continue;
            }

            BoneMealBehavior behavior = plugin.getPluginConfig()
                    .getPlantSettings(event.getBlock().getWorld(), normalized)
                    .boneMealBehavior();

            // DENY cancels the whole event as soon as any affected state maps to a denied plant;
            // later states are not checked and nothing is marked fertilized.
            if (behavior == BoneMealBehavior.DENY) {
                event.setCancelled(true);
                return;
            }

            if (behavior == BoneMealBehavior.HARVEST) {
                // The true flag selects the bone-meal path in the growth service; a harvest is
                // detected by the service having cancelled the event, and once set, harvested
                // stays true for the rest of the loop.
                plugin.getGrowthService().handle(event.getBlock(), state, event, true);
                harvested = harvested || event.isCancelled();
            }
        }

        // Only when no harvest happened are the fertilized block and every affected block marked
        // as fertilized in the growth service.
        if (!harvested) {
            plugin.getGrowthService().markFertilized(event.getBlock());
            event.getBlocks().forEach(state -> plugin.getGrowthService().markFertilized(state.getBlock()));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGrow(BlockGrowEvent event) {
        if (!mayBeSupportedGrowth(event.getBlock(), event.getNewState().getType())) {
            return;
        }
        // The growth service decides the outcome and may cancel the event; events cancelled
        // earlier by other listeners never reach here because of ignoreCancelled.
        plugin.getGrowthService().handle(event.getBlock(), event.getNewState(), event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSpread(BlockSpreadEvent event) {
        if (!mayBeSupportedGrowth(event.getBlock(), event.getNewState().getType())) {
            return;
        }
        plugin.getGrowthService().handle(event.getBlock(), event.getNewState(), event);
    }

    /**
     * MONITOR with ignoreCancelled means only placements that really happened invalidate piston
     * data.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (isPistonRelated(event.getBlockPlaced().getType())) {
            plugin.getPistonService().invalidateAround(event.getBlockPlaced());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (isPistonRelated(event.getBlock().getType())) {
            plugin.getPistonService().invalidateAround(event.getBlock());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPhysics(BlockPhysicsEvent event) {
        // Both the current type and the changed type are tested, so a piston appearing or
        // disappearing is caught. Physics changes are queued, while place and break invalidate at
        // once.
        if (isPistonRelated(event.getBlock().getType()) || isPistonRelated(event.getChangedType())) {
            plugin.getPistonService().queuePhysicsInvalidation(event.getBlock());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Unload handlers do not set ignoreCancelled; piston data for the chunk is dropped
        // whenever the event reaches this listener.
        plugin.getPistonService().invalidateChunk(event.getChunk());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Recovery scans of newly loaded chunks happen only when the config option is on.
        if (plugin.getPluginConfig().scanNewlyLoadedChunks()) {
            plugin.getMaturePlantRecoveryService().enqueue(event.getChunk());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldUnload(WorldUnloadEvent event) {
        // All three services drop their per-world state, so nothing cached for the unloaded world
        // is kept.
        plugin.getPistonService().invalidateWorld(event.getWorld());
        plugin.getGrowthService().clearWorld(event.getWorld());
        plugin.getDropService().clearWorld(event.getWorld());
    }

    /**
     * Checks, in order: the world is enabled, then the block's current type or its new type is
     * registered, then the new type is a custom crop carrier, and finally the block sits on top of
     * a registered plant. For example, a new block growing above a registered plant passes through
     * the last check.
     */
    private boolean mayBeSupportedGrowth(Block block, Material newType) {
        if (!plugin.getPluginConfig().isWorldEnabled(block.getWorld())) {
            return false;
        }
        if (plugin.getPlantRegistry().isRegistered(block.getType(), block.getWorld())) {
            return true;
        }
        if (plugin.getPlantRegistry().isRegistered(newType, block.getWorld())) {
            return true;
        }
        if (plugin.getPluginConfig().getCustomCrops().stream().anyMatch(crop -> crop.carrierMaterial() == newType)) {
            return true;
        }
        // At the world's minimum Y there is no block below to test, so the check ends here.
        if (block.getY() <= block.getWorld().getMinHeight()) {
            return false;
        }
        Block below = block.getRelative(BlockFace.DOWN);
        return plugin.getPlantRegistry().isRegistered(below.getType(), block.getWorld());
    }

    /**
     * Same checks as mayBeSupportedGrowth, minus the new-type check, because a fertilize event
     * gives no single new state for the clicked block.
     */
    private boolean mayBeSupportedPlant(Block block) {
        if (!plugin.getPluginConfig().isWorldEnabled(block.getWorld())) {
            return false;
        }
        if (plugin.getPlantRegistry().isRegistered(block.getType(), block.getWorld())) {
            return true;
        }
        if (plugin.getPluginConfig().getCustomCrops().stream().anyMatch(crop -> crop.carrierMaterial() == block.getType())) {
            return true;
        }
        if (block.getY() <= block.getWorld().getMinHeight()) {
            return false;
        }
        Block below = block.getRelative(BlockFace.DOWN);
        return plugin.getPlantRegistry().isRegistered(below.getType(), block.getWorld());
    }

    private boolean isPistonRelated(Material material) {
        return PISTONS.contains(material);
    }
}
