/*
 * Decides whether a plant block has a piston within a radius along the six axes that faces back at
 * it, matches the configured piston type and, optionally, is powered. Results are cached in three
 * maps: plant lookups, piston facings and column searches, each entry with an expiry time.
 * cleanupExpired sweeps the maps at most once a second, and invalidateAround, invalidateChunk and
 * invalidateWorld drop entries when blocks, chunks or worlds change. queuePhysicsInvalidation
 * batches piston positions and invalidates around them on the next tick. inspect skips the lookup
 * cache and explains why the first piston found was rejected.
 */
package com.zalrinia.service;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.api.PistonInspection;
import com.zalrinia.config.PluginConfig;
import com.zalrinia.util.BlockKey;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Piston;

public class PistonService {
    /**
     * Search order: faces are tried in this order, each fully out to the radius. A valid piston 3
     * blocks north therefore wins over one 1 block south.
     */
    private static final BlockFace[] FACES = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN
    };
    private static final Set<Material> PISTONS = EnumSet.of(Material.PISTON, Material.STICKY_PISTON);

    private final ZalriNiaPlugin plugin;
    /**
     * Keyed by plant, clamped radius, mode and power flag. The value holds the piston position, or
     * null for "none found", so negative results are cached too.
     */
    private final Map<LookupKey, CacheEntry> lookups = new HashMap<>();
    private final Map<BlockKey, FacingCacheEntry> pistonFacings = new HashMap<>();
    private final Map<ColumnKey, ColumnCacheEntry> columns = new HashMap<>();
    /**
     * Piston positions for the next batched invalidation; invalidationTaskQueued is true while
     * that task is scheduled.
     */
    private final Set<BlockKey> pendingPhysicsInvalidations = new HashSet<>();
    private boolean invalidationTaskQueued;
    private long nextCleanupAtMillis;

    public PistonService(ZalriNiaPlugin plugin) { this.plugin = plugin; }

    public boolean hasValidPiston(Block plant) {
        return findValidPiston(plant, plugin.getPluginConfig().getPistonScanRadius(plant.getWorld())) != null;
    }

    public boolean hasValidPiston(Block plant, int radius) {
        return findValidPiston(plant, radius) != null;
    }

    public Block findValidPiston(Block plant, int radius) {
        // The radius is clamped to 1..MAX_PISTON_SCAN_RADIUS, so 0 becomes 1. Without caching,
        // every call scans.
        int safeRadius = Math.max(1, Math.min(PluginConfig.MAX_PISTON_SCAN_RADIUS, radius));
        PluginConfig.PistonMode mode = plugin.getPluginConfig().getPistonMode(plant.getWorld());
        boolean poweredOnly = plugin.getPluginConfig().isPoweredOnly(plant.getWorld());
        if (!isCachingEnabled()) return scan(plant, safeRadius, mode, poweredOnly).piston();

        long now = System.currentTimeMillis();
        cleanupExpired(now);
        LookupKey key = new LookupKey(BlockKey.of(plant), safeRadius, mode, poweredOnly);
        CacheEntry cached = lookups.get(key);
        // An entry stays usable through its exact expiry millisecond. A cached null is returned as
        // "no piston" until then.
        if (cached != null && cached.expiresAtMillis() >= now) {
            Block cachedBlock = resolve(plant.getWorld(), cached.piston());
            // Power can change without any invalidation, so a cached powered-only hit is checked
            // again. If it is unpowered, the entry is dropped and the position rescanned.
            if (poweredOnly && cachedBlock != null && !isPowered(cachedBlock)) {
                lookups.remove(key);
            } else {
                return cachedBlock;
            }
        }

        ScanResult result = scan(plant, safeRadius, mode, poweredOnly);
        lookups.put(key, new CacheEntry(result.piston() == null ? null : BlockKey.of(result.piston()), expiresAt(now)));
        return result.piston();
    }

    /**
     * Always scans fresh. When no piston is valid, the details describe the first piston met in
     * scan order and why it failed; with no piston at all, the location, type and facing are null
     * and the distance is 0.
     */
    public PistonInspection inspect(Block plant, int radius) {
        PluginConfig.PistonMode mode = plugin.getPluginConfig().getPistonMode(plant.getWorld());
        boolean poweredOnly = plugin.getPluginConfig().isPoweredOnly(plant.getWorld());
        ScanResult result = scan(plant, Math.max(1, Math.min(PluginConfig.MAX_PISTON_SCAN_RADIUS, radius)), mode, poweredOnly);
        Block pistonForDetails = result.piston() != null ? result.piston() : result.candidate();
        return new PistonInspection(result.piston() != null, plant.getLocation(),
                pistonForDetails == null ? null : pistonForDetails.getLocation(),
                pistonForDetails == null ? null : pistonForDetails.getType(),
                pistonForDetails == null ? null : getPistonFacing(pistonForDetails),
                result.distance(), result.reason());
    }

    /**
     * Finds the highest block in the column with a valid piston. The result is cached by both end
     * positions, plant material, radius, mode and power flag. The radius is clamped later, inside
     * findValidPiston.
     */
    public Block findValidPistonTargetInColumn(Block groundedPlant, Block harvestTarget, Material plantMaterial, int radius) {
        PluginConfig.PistonMode mode = plugin.getPluginConfig().getPistonMode(groundedPlant.getWorld());
        boolean poweredOnly = plugin.getPluginConfig().isPoweredOnly(groundedPlant.getWorld());
        ColumnKey key = ColumnKey.of(groundedPlant, harvestTarget, plantMaterial, radius, mode, poweredOnly);
        if (!isCachingEnabled()) return scanColumn(groundedPlant, harvestTarget, radius);

        long now = System.currentTimeMillis();
        cleanupExpired(now);
        ColumnCacheEntry cached = columns.get(key);
        if (cached != null && cached.expiresAtMillis() >= now) {
            Block cachedTarget = resolve(groundedPlant.getWorld(), cached.target());
            // As in findValidPiston, a cached target is checked again in powered-only mode, since
            // power can change without the cache being invalidated; an unpowered one is rescanned.
            if (!poweredOnly || cachedTarget == null || hasValidPiston(cachedTarget, radius)) return cachedTarget;
            columns.remove(key);
        }
        Block target = scanColumn(groundedPlant, harvestTarget, radius);
        columns.put(key, new ColumnCacheEntry(target == null ? null : BlockKey.of(target), expiresAt(now)));
        return target;
    }

    private Block scanColumn(Block groundedPlant, Block harvestTarget, int radius) {
        int limit = plugin.getPluginConfig().getColumnScanLimit();
        // Walks down at harvestTarget's x and z, but no lower than the grounded plant or
        // getColumnScanLimit below the target. With grounded y 64, target y 70 and limit 3, it
        // checks 70 down to 67.
        int minimumY = Math.max(groundedPlant.getY(), harvestTarget.getY() - limit);
        for (int y = harvestTarget.getY(); y >= minimumY; y--) {
            Block candidate = harvestTarget.getWorld().getBlockAt(harvestTarget.getX(), y, harvestTarget.getZ());
            if (hasValidPiston(candidate, radius)) return candidate;
        }
        // Only when the walk reached the grounded plant's level is the block beneath it also
        // tried, unless the plant is at the world's minimum height. With grounded y 64, target y
        // 66 and limit 5, y 63 is tried too.
        if (groundedPlant.getY() == minimumY && groundedPlant.getY() > groundedPlant.getWorld().getMinHeight()) {
            Block below = groundedPlant.getRelative(BlockFace.DOWN);
            if (hasValidPiston(below, radius)) return below;
        }
        return null;
    }

    /**
     * Blocks that are not pistons are skipped, not treated as obstacles, so a piston behind other
     * blocks still counts. The first piston seen, valid or not, fixes the candidate, distance and
     * reason reported on failure.
     */
    private ScanResult scan(Block plant, int radius, PluginConfig.PistonMode mode, boolean poweredOnly) {
        int minHeight = plant.getWorld().getMinHeight();
        int maxHeight = plant.getWorld().getMaxHeight();
        Block firstPiston = null;
        int firstDistance = 0;
        String firstReason = "Nenhum pist\u00e3o encontrado no raio configurado.";

        for (BlockFace face : FACES) {
            for (int distance = 1; distance <= radius; distance++) {
                int y = plant.getY() + face.getModY() * distance;
                // Only vertical faces change y, so leaving the world ends that face; farther steps
                // would only be further out.
                if (y < minHeight || y >= maxHeight) break;
                Block piston = plant.getWorld().getBlockAt(
                        plant.getX() + face.getModX() * distance,
                        y,
                        plant.getZ() + face.getModZ() * distance
                );
                if (!PISTONS.contains(piston.getType())) continue;
                if (firstPiston == null) { firstPiston = piston; firstDistance = distance; }
                if (!matchesMode(piston.getType(), mode)) {
                    if (piston == firstPiston) firstReason = "O tipo do pist\u00e3o n\u00e3o corresponde ao modo " + mode + ".";
                    continue;
                }
                BlockFace facing = getPistonFacing(piston);
                // The piston must point back at the plant; one found east of the plant must face
                // west.
                BlockFace required = face.getOppositeFace();
                if (facing != required) {
                    if (piston == firstPiston) firstReason = "O pist\u00e3o aponta para " + facing + ", mas deveria apontar para " + required + ".";
                    continue;
                }
                if (poweredOnly && !isPowered(piston)) {
                    if (piston == firstPiston) firstReason = "O modo powered-only est\u00e1 ativo e o pist\u00e3o n\u00e3o est\u00e1 energizado.";
                    continue;
                }
                plugin.getDebugService().log("piston-detection", "Valid piston " + piston.getType()
                        + " at " + format(piston) + " for " + format(plant));
                return new ScanResult(piston, piston, distance, "Pist\u00e3o v\u00e1lido detectado.");
            }
        }
        plugin.getDebugService().log("piston-detection", "No valid piston for " + format(plant) + ": " + firstReason);
        return new ScanResult(null, firstPiston, firstDistance, firstReason);
    }

    private boolean matchesMode(Material material, PluginConfig.PistonMode mode) {
        return switch (mode) {
            // NORMAL accepts only the plain piston, so a sticky one is rejected with a mode
            // reason.
            case NORMAL -> material == Material.PISTON;
            case STICKY -> material == Material.STICKY_PISTON;
            case BOTH -> true;
        };
    }

    private boolean isPowered(Block piston) {
        return piston.isBlockPowered() || piston.isBlockIndirectlyPowered();
    }

    private BlockFace getPistonFacing(Block piston) {
        // Facings share the lookup expiry; a block whose data is not a piston yields null, and
        // that null is cached too.
        if (!isCachingEnabled()) return readFacing(piston);
        long now = System.currentTimeMillis();
        BlockKey key = BlockKey.of(piston);
        FacingCacheEntry cached = pistonFacings.get(key);
        if (cached != null && cached.expiresAtMillis() >= now) return cached.facing();
        BlockFace facing = readFacing(piston);
        pistonFacings.put(key, new FacingCacheEntry(facing, expiresAt(now)));
        return facing;
    }

    private BlockFace readFacing(Block piston) {
        BlockData data = piston.getBlockData();
        return data instanceof Piston pistonData ? pistonData.getFacing() : null;
    }

    /**
     * Collects positions and schedules one main-thread task per batch; later calls before it runs
     * only add positions. The task copies the set, clears it and resets the flag before
     * invalidating, so calls made during invalidation start a new batch.
     */
    public void queuePhysicsInvalidation(Block piston) {
        pendingPhysicsInvalidations.add(BlockKey.of(piston));
        if (invalidationTaskQueued) return;
        invalidationTaskQueued = true;
        Bukkit.getScheduler().runTask(plugin, () -> {
            Set<BlockKey> keys = Set.copyOf(pendingPhysicsInvalidations);
            pendingPhysicsInvalidations.clear();
            invalidationTaskQueued = false;
            for (BlockKey key : keys) {
                World world = Bukkit.getWorld(key.world());
                if (world != null) invalidateAround(world.getBlockAt(key.x(), key.y(), key.z()));
            }
        });
    }

    public void invalidateAround(Block block) {
        // One beyond the largest scan radius, so any cached lookup whose scan could have reached
        // this block is dropped. Columns are matched by x and z only, at any height.
        int radius = PluginConfig.MAX_PISTON_SCAN_RADIUS + 1;
        String world = block.getWorld().getName();
        lookups.keySet().removeIf(key -> within(key.plant(), world, block, radius));
        pistonFacings.keySet().removeIf(key -> within(key, world, block, radius));
        columns.keySet().removeIf(key -> key.world().equals(world)
                && Math.abs(key.x() - block.getX()) <= radius
                && Math.abs(key.z() - block.getZ()) <= radius);
    }

    private boolean within(BlockKey key, String world, Block center, int radius) {
        return key.world().equals(world)
                && Math.abs(key.x() - center.getX()) <= radius
                && Math.abs(key.y() - center.getY()) <= radius
                && Math.abs(key.z() - center.getZ()) <= radius;
    }

    public void invalidateChunk(Chunk chunk) {
        String world = chunk.getWorld().getName();
        int cx = chunk.getX();
        int cz = chunk.getZ();
        // Shifting by 4 maps a block coordinate to its chunk, rounding toward negative infinity: x
        // -1 lies in chunk -1, not 0.
        lookups.keySet().removeIf(key -> key.plant().world().equals(world)
                && key.plant().x() >> 4 == cx && key.plant().z() >> 4 == cz);
        pistonFacings.keySet().removeIf(key -> key.world().equals(world)
                && key.x() >> 4 == cx && key.z() >> 4 == cz);
        columns.keySet().removeIf(key -> key.world().equals(world)
                && key.x() >> 4 == cx && key.z() >> 4 == cz);
    }

    public void invalidateWorld(World world) {
        String name = world.getName();
        lookups.keySet().removeIf(key -> key.plant().world().equals(name));
        pistonFacings.keySet().removeIf(key -> key.world().equals(name));
        columns.keySet().removeIf(key -> key.world().equals(name));
        // Pending invalidations for this world are dropped as well.
        pendingPhysicsInvalidations.removeIf(key -> key.world().equals(name));
    }

    public void clearCaches() {
        lookups.clear();
        pistonFacings.clear();
        columns.clear();
        pendingPhysicsInvalidations.clear();
        // A batch task that is already scheduled still runs, on an empty set.
        invalidationTaskQueued = false;
        nextCleanupAtMillis = 0L;
    }

    public int getLookupCacheSize() { return lookups.size(); }
    public int getFacingCacheSize() { return pistonFacings.size(); }
    public int getColumnCacheSize() { return columns.size(); }
    public int getTotalCacheSize() { return lookups.size() + pistonFacings.size() + columns.size(); }

    /**
     * Sweeps at most once a second, removing only entries whose expiry is strictly before now.
     */
    private void cleanupExpired(long now) {
        if (now < nextCleanupAtMillis) return;
        nextCleanupAtMillis = now + 1000L;
        lookups.entrySet().removeIf(entry -> entry.getValue().expiresAtMillis() < now);
        pistonFacings.entrySet().removeIf(entry -> entry.getValue().expiresAtMillis() < now);
        columns.entrySet().removeIf(entry -> entry.getValue().expiresAtMillis() < now);
    }

    private boolean isCachingEnabled() {
        return plugin.getPluginConfig().isCachePerTick() || plugin.getPluginConfig().getPistonCacheSeconds() > 0L;
    }

    /**
     * With cache seconds at 0 or below, entries last 50 ms, about one tick. With 2 seconds, they
     * expire at now + 2000.
     */
    private long expiresAt(long now) {
        long seconds = plugin.getPluginConfig().getPistonCacheSeconds();
        return now + (seconds <= 0L ? 50L : seconds * 1000L);
    }

    private Block resolve(World world, BlockKey key) {
        return key == null ? null : world.getBlockAt(key.x(), key.y(), key.z());
    }

    private record ScanResult(Block piston, Block candidate, int distance, String reason) {}

    private record LookupKey(BlockKey plant, int radius, PluginConfig.PistonMode mode, boolean poweredOnly) {}

    private record CacheEntry(BlockKey piston, long expiresAtMillis) {}

    private record FacingCacheEntry(BlockFace facing, long expiresAtMillis) {}

    private record ColumnCacheEntry(BlockKey target, long expiresAtMillis) {}

    /**
     * Keyed by the bottom block's world, x and z plus both end heights; invalidation matches it on
     * x and z.
     */
    private record ColumnKey(String world, int x, int z, int bottomY, int topY, Material plant, int radius,
                             PluginConfig.PistonMode mode, boolean poweredOnly) {
        private static ColumnKey of(Block bottom, Block top, Material plant, int radius,
                                    PluginConfig.PistonMode mode, boolean poweredOnly) {
            return new ColumnKey(bottom.getWorld().getName(), bottom.getX(), bottom.getZ(),
                    bottom.getY(), top.getY(), plant, radius, mode, poweredOnly);
        }
    }

    private String format(Block block) {
        return block.getWorld().getName() + ":" + block.getX() + "," + block.getY() + "," + block.getZ();
    }
}
