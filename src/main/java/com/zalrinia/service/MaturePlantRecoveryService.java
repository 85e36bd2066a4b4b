/*
 * Finds plant blocks that already exist in loaded chunks and passes each one to the growth
 * service's harvestExisting. Chunks enter a deduplicated queue through enqueue. A main-thread
 * timer then snapshots them each tick and scans the snapshots on async tasks. Those scans push
 * block positions into a second deduplicated queue, which the same timer drains under a per-tick
 * limit. A generation counter, bumped by stop(), makes timers and scans from an earlier run return
 * without touching the queues. Queued chunks are only processed while the timer set up by start()
 * is running.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.util.BlockKey;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scans loaded chunks for plants that already exist and hands them to the growth service for harvesting.
 */
public class MaturePlantRecoveryService {
    private final ZalriNiaPlugin plugin;
    /**
     * Chunks waiting for a snapshot. queuedChunks holds every key from enqueue until its scan ends
     * or the chunk is dropped as unloaded, so a chunk is never queued twice meanwhile.
     */
    private final Queue<ChunkKey> chunks = new ConcurrentLinkedQueue<>();
    private final Set<ChunkKey> queuedChunks = ConcurrentHashMap.newKeySet();
    /**
     * Block positions waiting for harvest. A key leaves queuedCandidates when it is polled, so a
     * later scan can queue the same block again.
     */
    private final Queue<BlockKey> candidates = new ConcurrentLinkedQueue<>();
    private final Set<BlockKey> queuedCandidates = ConcurrentHashMap.newKeySet();
    /**
     * Number of async scans started but not yet finished. It caps concurrent scans and is added
     * into getQueuedChunks.
     */
    private final AtomicInteger scansInFlight = new AtomicInteger();
    /**
     * Run token. Work scheduled by start() captures its value and does nothing once stop() has
     * moved it on.
     */
    private final AtomicInteger generation = new AtomicInteger();
    private BukkitTask worker;

    public MaturePlantRecoveryService(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Stopping first cancels any earlier timer and bumps the generation, so scans still
        // running from a previous run are discarded.
        stop();
        if (!plugin.getPluginConfig().isRecoveryEnabled()) return;
        int scheduledGeneration = generation.get();
        // The first tick runs after 20 ticks, then every tick, bound to the generation current at
        // scheduling time.
        worker = Bukkit.getScheduler().runTaskTimer(plugin, () -> tick(scheduledGeneration), 20L, 1L);
        if (plugin.getPluginConfig().scanLoadedChunksOnStartup()) {
            Bukkit.getScheduler().runTask(plugin, this::enqueueLoadedChunks);
        }
    }

    /**
     * Walks each world's loaded chunks until getMaxStartupRecoveryChunks new keys are queued;
     * chunks already queued don't count. For example, with a limit of 100 and 150 loaded chunks of
     * which 10 are queued, it stops after 100 new ones. A limit of 0 queues nothing.
     */
    public int enqueueLoadedChunks() {
        if (!plugin.getPluginConfig().isRecoveryEnabled()) return 0;
        int enqueued = 0;
        int limit = plugin.getPluginConfig().getMaxStartupRecoveryChunks();
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                if (enqueued >= limit) break;
                if (enqueue(chunk)) enqueued++;
            }
            if (enqueued >= limit) break;
        }
        plugin.getDebugService().log("growth-events", "Queued " + enqueued + " loaded chunk(s) for mature plant recovery.");
        return enqueued;
    }

    /**
     * Returns false when recovery is off, the chunk is null, or the chunk is already queued or
     * being scanned.
     */
    public boolean enqueue(Chunk chunk) {
        if (!plugin.getPluginConfig().isRecoveryEnabled() || chunk == null) return false;
        ChunkKey key = new ChunkKey(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());
        if (!queuedChunks.add(key)) return false;
        chunks.add(key);
        return true;
    }

    private void tick(int scheduledGeneration) {
        // A timer from an earlier run stops here, even if its cancel has not taken effect.
        if (generation.get() != scheduledGeneration || !plugin.getPluginConfig().isRecoveryEnabled()) return;
        launchSnapshotScans(scheduledGeneration);
        int processed = 0;
        int limit = plugin.getPluginConfig().getRecoveryPlantsPerTick();
        // Every polled key counts toward the limit, even if its world or chunk is gone, so the
        // limit bounds polls rather than harvests.
        while (processed < limit) {
            BlockKey key = candidates.poll();
            if (key == null) break;
            queuedCandidates.remove(key);
            World world = Bukkit.getWorld(key.world());
            // Shifting by 4 turns block coordinates into chunk coordinates, so only blocks in
            // chunks that are still loaded are harvested.
            if (world != null && world.isChunkLoaded(key.x() >> 4, key.z() >> 4)) {
                plugin.getGrowthService().harvestExisting(world.getBlockAt(key.x(), key.y(), key.z()));
            }
            processed++;
        }
    }

    /**
     * Launches at most getRecoverySnapshotsPerTick scans per call, while in-flight scans stay
     * below twice that, and at least 2. With a limit of 3, the cap is 6, so with 5 scans running
     * only one more starts. A dropped chunk also uses a launch slot.
     */
    private void launchSnapshotScans(int scheduledGeneration) {
        int limit = plugin.getPluginConfig().getRecoverySnapshotsPerTick();
        int maxInFlight = Math.max(2, limit * 2);
        int launched = 0;
        while (launched < limit && scansInFlight.get() < maxInFlight) {
            ChunkKey key = chunks.poll();
            if (key == null) return;
            World world = Bukkit.getWorld(key.world());
            // The chunk leaves the dedupe set here, so it can be queued again once it is loaded.
            if (world == null || !world.isChunkLoaded(key.x(), key.z())) {
                queuedChunks.remove(key);
                launched++;
                continue;
            }

            Chunk chunk = world.getChunkAt(key.x(), key.z());
            // The snapshot, heights and material set are all taken on the main thread, so the
            // async task reads only these captured values. The snapshot is taken without heightmap
            // or biome data.
            ChunkSnapshot snapshot = chunk.getChunkSnapshot(false, false, false);
            int minY = world.getMinHeight();
            int maxY = world.getMaxHeight();
            Set<Material> materials = recoverableMaterials();
            // Counted before scheduling so the cap sees it at once; scanSnapshot's finally block
            // releases it.
            scansInFlight.incrementAndGet();
            launched++;
            Bukkit.getScheduler().runTaskAsynchronously(plugin,
                    () -> scanSnapshot(scheduledGeneration, key, snapshot, minY, maxY, materials));
        }
    }

    /**
     * Runs off the main thread and checks every block from minY up to, but not including, maxY.
     * Positions are collected first and published only if the generation still matches after the
     * loop, since stop() may run mid-scan.
     */
    private void scanSnapshot(int scheduledGeneration, ChunkKey key, ChunkSnapshot snapshot,
                              int minY, int maxY, Set<Material> materials) {
        try {
            if (generation.get() != scheduledGeneration) return;
            List<BlockKey> found = new ArrayList<>();
            for (int y = minY; y < maxY; y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        if (materials.contains(snapshot.getBlockType(x, y, z))) {
                            // Chunk coordinate times 16 plus the local offset gives the block
                            // coordinate. For example, chunk x -2 with local x 5 gives -32 + 5 =
                            // -27.
                            found.add(new BlockKey(key.world(), (key.x() << 4) + x, y, (key.z() << 4) + z));
                        }
                    }
                }
            }
            if (generation.get() != scheduledGeneration) return;
            for (BlockKey candidate : found) {
                if (queuedCandidates.add(candidate)) candidates.add(candidate);
            }
        } finally {
            // Always runs, so the chunk can be queued again and the in-flight count is released
            // even on an early return or an exception. A stale scan leaves the dedupe entry alone,
            // since stop() cleared it and a new run may have queued the chunk again.
            if (generation.get() == scheduledGeneration) queuedChunks.remove(key);
            scansInFlight.decrementAndGet();
        }
    }

    /**
     * Rebuilt on each launch from the registry's supported plants, five fixed materials and each
     * custom crop's carrier material. Set.copyOf returns an unmodifiable set that the async scan
     * can read.
     */
    private Set<Material> recoverableMaterials() {
        Set<Material> materials = EnumSet.noneOf(Material.class);
        materials.addAll(plugin.getPlantRegistry().getSupportedPlants());
        materials.add(Material.CAVE_VINES_PLANT);
        materials.add(Material.KELP_PLANT);
        materials.add(Material.BAMBOO_SAPLING);
        materials.add(Material.TORCHFLOWER);
        materials.add(Material.PITCHER_PLANT);
        plugin.getPluginConfig().getCustomCrops().forEach(crop -> materials.add(crop.carrierMaterial()));
        return Set.copyOf(materials);
    }

    /**
     * Includes scans still in flight, so a chunk counts until its scan ends.
     */
    public int getQueuedChunks() {
        return chunks.size() + scansInFlight.get();
    }

    public int getQueuedPlants() {
        return candidates.size();
    }

    /**
     * The generation is bumped first so scheduled work already sees itself as stale. scansInFlight
     * is not reset, because running scans still decrement it in their finally block.
     */
    public void stop() {
        generation.incrementAndGet();
        if (worker != null) worker.cancel();
        worker = null;
        chunks.clear();
        queuedChunks.clear();
        candidates.clear();
        queuedCandidates.clear();
    }

    private record ChunkKey(String world, int x, int z) {}
}
