/*
 * Turns harvested plants into item drops and spawns them in the world in batches. createDrops and
 * createCustomDrops roll the amounts and total them per material, and queue files the stacks into
 * pending groups. In chunk mode, stacks of one material in the same chunk share a group; otherwise
 * each stack gets its own group. The first queued stack schedules flushTick, which spawns a
 * limited number of entities per tick and reschedules itself until no groups remain. shutdown
 * cancels that loop and spawns what is left at once.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.model.DropDefinition;
import com.zalrinia.model.PlantSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class DropService {
    private final ZalriNiaPlugin plugin;
    private final Map<Material, Material> simpleDropMap = new EnumMap<>(Material.class);
    /**
     * Insertion order is kept, so groups are flushed oldest first.
     */
    private final Map<DropKey, PendingDrop> pending = new LinkedHashMap<>();
    /**
     * Non-null while a flush is scheduled, so at most one flush task exists at a time.
     */
    private BukkitTask flushTask;
    /**
     * Only advanced outside chunk mode, giving each queued stack a distinct key so those stacks
     * never merge.
     */
    private long sequence;

    public DropService(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
        registerSimpleDrops();
    }

    /**
     * Each full plant rolls its whole table separately, so three wheat plants roll seeds three
     * times. Totals are merged per material, and the returned stacks may exceed the max stack
     * size; flushTick splits them later.
     */
    public List<ItemStack> createDrops(Material material, int fullPlants, PlantSettings settings) {
        if (fullPlants <= 0) return List.of();
        Map<Material, Integer> totals = new EnumMap<>(Material.class);

        if (settings != null && settings.hasCustomDrops()) {
            for (int i = 0; i < fullPlants; i++) {
                for (DropDefinition drop : settings.drops()) add(totals, drop.material(), drop.roll());
            }
        } else {
            for (int i = 0; i < fullPlants; i++) addVanilla(totals, material);
        }
        return toStacks(totals);
    }

    public List<ItemStack> createCustomDrops(List<DropDefinition> drops, int progression) {
        Map<Material, Integer> totals = new EnumMap<>(Material.class);
        // A progression of zero or less still rolls once.
        for (int i = 0; i < Math.max(1, progression); i++) {
            for (DropDefinition drop : drops) add(totals, drop.material(), drop.roll());
        }
        return toStacks(totals);
    }

    public void queue(Block sourceBlock, List<ItemStack> generatedDrops) {
        if (sourceBlock == null || generatedDrops == null || generatedDrops.isEmpty()) return;
        boolean chunkMode = plugin.getPluginConfig().isGroupDropsByChunk();
        // Offsetting by 0.5 on each axis spawns items from the block centre.
        Location origin = sourceBlock.getLocation().add(0.5, 0.5, 0.5);

        for (ItemStack drop : generatedDrops) {
            if (drop == null || drop.getType().isAir() || drop.getAmount() <= 0) continue;
            Material material = drop.getType();
            long nonce = chunkMode ? 0L : ++sequence;
            // In chunk mode the key zeroes x, y and z and uses a nonce of 0, so it matches on
            // world, chunk and material alone. The group keeps the location of the first stack
            // that created it.
            DropKey key = DropKey.of(origin, material, nonce, chunkMode);
            PendingDrop existing = pending.get(key);
            if (existing == null) {
                pending.put(key, new PendingDrop(origin.clone(), drop.getType(), drop.getAmount()));
            } else {
                existing.amount += drop.getAmount();
            }
        }
        scheduleFlush();
    }

    public void dropVanilla(Block block, Material material) {
        queue(block, createDrops(material, 1, plugin.getPluginConfig().getPlantSettings(block.getWorld(), material)));
    }

    public void dropVanillaStacked(Block block, Material material, int fullPlants) {
        queue(block, createDrops(material, fullPlants, plugin.getPluginConfig().getPlantSettings(block.getWorld(), material)));
    }

    public void dropAmethyst(Block block) {
        queue(block, createDrops(Material.AMETHYST_CLUSTER, 1, plugin.getPluginConfig().getPlantSettings(block.getWorld(), Material.AMETHYST_CLUSTER)));
    }


    /**
     * Skips scheduling when a flush is already pending or when there is nothing to drop.
     */
    private void scheduleFlush() {
        if (flushTask != null || pending.isEmpty()) return;
        flushTask = Bukkit.getScheduler().runTask(plugin, this::flushTick);
    }

    private void flushTick() {
        // Cleared first so the reschedule check at the end, or a later queue call, can set up the
        // next tick.
        flushTask = null;
        // The limit counts spawned entities across all groups, not items.
        int limit = plugin.getPluginConfig().getMaxDropEntitiesPerTick();
        int emitted = 0;
        Iterator<Map.Entry<DropKey, PendingDrop>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext() && emitted < limit) {
            PendingDrop drop = iterator.next().getValue();
            World world = drop.location.getWorld();
            // A group whose location has no world is discarded without dropping anything.
            if (world == null) {
                iterator.remove();
                continue;
            }
            // Each pass spawns at most one full stack. The iterator then moves on, so a large
            // group drains over several ticks. For example, 150 wheat seeds with a max of 64 spawn
            // as 64, then 64, then 22 on the last tick, which removes the group.
            int max = Math.max(1, drop.material.getMaxStackSize());
            int amount = Math.min(max, drop.amount);
            world.dropItemNaturally(drop.location, new ItemStack(drop.material, amount));
            plugin.getDebugService().log("drops", "Dropping grouped " + amount + "x " + drop.material + " at " + format(drop.location));
            drop.amount -= amount;
            emitted++;
            if (drop.amount <= 0) iterator.remove();
        }
        // Rescheduled one tick later while any group remains, whether it was left by the limit or
        // only partly drained.
        if (!pending.isEmpty()) flushTask = Bukkit.getScheduler().runTaskLater(plugin, this::flushTick, 1L);
    }

    public int getPendingGroups() {
        return pending.size();
    }

    public long getPendingItems() {
        return pending.values().stream().mapToLong(g -> g.amount).sum();
    }

    /**
     * Removes every group keyed to that world without dropping its items.
     */
    public void clearWorld(World world) {
        UUID worldId = world.getUID();
        pending.entrySet().removeIf(entry -> entry.getKey().worldId().equals(worldId));
    }

    public void shutdown() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        // Drains synchronously, one stack per loop, always taking the current first group. After
        // 100000 iterations the guard stops the loop and the clear below discards the rest.
        int guard = 0;
        while (!pending.isEmpty() && guard++ < 100000) {
            Map.Entry<DropKey, PendingDrop> entry = pending.entrySet().iterator().next();
            PendingDrop drop = entry.getValue();
            World world = drop.location.getWorld();
            if (world == null) {
                pending.remove(entry.getKey());
                continue;
            }
            int max = Math.max(1, drop.material.getMaxStackSize());
            int amount = Math.min(max, drop.amount);
            world.dropItemNaturally(drop.location, new ItemStack(drop.material, amount));
            drop.amount -= amount;
            if (drop.amount <= 0) pending.remove(entry.getKey());
        }
        pending.clear();
    }

    private void addVanilla(Map<Material, Integer> totals, Material type) {
        // The randomInt ranges are inclusive, so MELON yields 3 to 7 slices. Potatoes add one
        // poisonous potato with a 2% chance per plant.
        switch (type) {
            case MELON -> add(totals, Material.MELON_SLICE, randomInt(3, 7));
            case WHEAT -> {
                add(totals, Material.WHEAT, 1);
                add(totals, Material.WHEAT_SEEDS, randomInt(0, 3));
            }
            case CARROTS -> add(totals, Material.CARROT, randomInt(1, 4));
            case POTATOES -> {
                add(totals, Material.POTATO, randomInt(1, 4));
                if (ThreadLocalRandom.current().nextDouble() < 0.02) add(totals, Material.POISONOUS_POTATO, 1);
            }
            case BEETROOTS -> {
                add(totals, Material.BEETROOT, 1);
                add(totals, Material.BEETROOT_SEEDS, randomInt(0, 3));
            }
            case NETHER_WART -> add(totals, Material.NETHER_WART, randomInt(2, 4));
            case COCOA -> add(totals, Material.COCOA_BEANS, 3);
            case SWEET_BERRY_BUSH -> add(totals, Material.SWEET_BERRIES, randomInt(2, 3));
            case TORCHFLOWER_CROP -> add(totals, Material.TORCHFLOWER, 1);
            case PITCHER_CROP -> add(totals, Material.PITCHER_PLANT, 1);
            case AMETHYST_CLUSTER -> add(totals, Material.AMETHYST_SHARD, randomInt(2, 4));
            // Materials that neither the switch nor simpleDropMap covers yield nothing.
            default -> {
                Material mapped = simpleDropMap.get(type);
                if (mapped != null) add(totals, mapped, 1);
            }
        }
    }

    private List<ItemStack> toStacks(Map<Material, Integer> totals) {
        List<ItemStack> result = new ArrayList<>();
        totals.forEach((material, amount) -> {
            // Materials whose total is zero or less are left out of the list.
            if (amount > 0) result.add(new ItemStack(material, amount));
        });
        return result;
    }

    private void add(Map<Material, Integer> totals, Material material, int amount) {
        // Ignoring amounts of zero or less means a roll of 0 seeds creates no map entry, so no
        // empty stack comes out.
        if (amount > 0) totals.merge(material, amount, Integer::sum);
    }

    private void registerSimpleDrops() {
        // Each mapped block drops exactly one of its mapped item per plant. Cave vines are the one
        // case where the item differs from the block.
        simpleDropMap.put(Material.PUMPKIN, Material.PUMPKIN);
        simpleDropMap.put(Material.BAMBOO, Material.BAMBOO);
        simpleDropMap.put(Material.SUGAR_CANE, Material.SUGAR_CANE);
        simpleDropMap.put(Material.CAVE_VINES, Material.GLOW_BERRIES);
        simpleDropMap.put(Material.KELP, Material.KELP);
        simpleDropMap.put(Material.CACTUS, Material.CACTUS);
    }

    private int randomInt(int minInclusive, int maxInclusive) {
        // The upper bound of nextInt is exclusive, so one is added to make maxInclusive reachable.
        return ThreadLocalRandom.current().nextInt(minInclusive, maxInclusive + 1);
    }

    private String format(Location location) {
        // Produces world:x,y,z with block coordinates, for the debug log.
        return location.getWorld().getName() + ":" + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * The chunk fields hold block x and z shifted right by 4, a floor division by 16, so block -1
     * falls in chunk -1. Outside chunk mode the sequence alone already makes each key unique.
     */
    private record DropKey(UUID worldId, int x, int y, int z, int chunkX, int chunkZ, Material material, long sequence) {
        private static DropKey of(Location location, Material material, long sequence, boolean chunkMode) {
            return new DropKey(location.getWorld().getUID(), chunkMode ? 0 : location.getBlockX(), chunkMode ? 0 : location.getBlockY(), chunkMode ? 0 : location.getBlockZ(), location.getBlockX() >> 4, location.getBlockZ() >> 4, material, sequence);
        }
    }

    /**
     * amount is mutable so merges and partial flushes update the group in place.
     */
    private static final class PendingDrop {
        private final Location location;
        private final Material material;
        private int amount;

        private PendingDrop(Location location, Material material, int amount) {
            this.location = location;
            this.material = material;
            this.amount = amount;
        }
    }
}
