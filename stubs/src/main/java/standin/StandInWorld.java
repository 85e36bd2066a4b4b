// Stand-in server runtime (stubs/): a world with sparse block storage, loaded chunks, redstone power and
// dropped items, saved as text in the server folder. Not Paper's code.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    public static final int MIN_HEIGHT = -64;
    public static final int MAX_HEIGHT = 320;

    /** A chunk position; the snapshot reads the world's current state. */
    record StandInChunk(StandInWorld world, int x, int z) implements Chunk {
        @Override public int getX() { return x; }
        @Override public int getZ() { return z; }
        @Override public World getWorld() { return world; }

        /**
         * The three flags are ignored, whereas Paper fills in height and biome data when asked;
         * this snapshot holds block types only, copied now.
         */
        @Override
        public ChunkSnapshot getChunkSnapshot(boolean includeMaxBlockY, boolean includeBiome, boolean includeBiomeTempRain) {
            Map<Integer, BlockData> blocks = world.chunks.get(chunkKey(x, z));
            return new Snapshot(blocks == null ? Map.of() : Map.copyOf(blocks));
        }

        @Override public String toString() { return "Chunk{" + world.name + "," + x + "," + z + "}"; }
    }

    /** An immutable copy of one chunk's blocks (stored data is never changed in place). */
    record Snapshot(Map<Integer, BlockData> blocks) implements ChunkSnapshot {
        /**
         * Coordinates are masked to 0..15 by localKey rather than checked, so an x or z outside
         * the chunk wraps where Paper throws.
         */
        @Override
        public Material getBlockType(int bx, int y, int bz) {
            BlockData data = blocks.get(localKey(bx, y, bz));
            return data == null ? Material.AIR : data.getMaterial();
        }
    }

    private final String name;
    private final UUID uid;
    /** Chunk key to (local key to data); air is absent. */
    private final Map<Long, Map<Integer, BlockData>> chunks = new ConcurrentHashMap<>();
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();
    private final Set<List<Integer>> powered = ConcurrentHashMap.newKeySet();
    private final List<String> drops = new ArrayList<>();
    private volatile boolean unloaded;

    StandInWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("StandInWorld:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static long chunkKey(int cx, int cz) { return ((long) cx << 32) | (cz & 0xffffffffL); }

    static int localKey(int x, int y, int z) { return ((y - MIN_HEIGHT) << 8) | ((x & 15) << 4) | (z & 15); }

    @Override public String getName() { return name; }
    /**
     * The UUID follows from the name alone, so worlds with one name share it; Paper keeps a
     * generated UUID saved with the world.
     */
    @Override public UUID getUID() { return uid; }
    /**
     * Both limits are fixed for every world here, whereas Paper takes them from the world's
     * dimension.
     */
    @Override public int getMinHeight() { return MIN_HEIGHT; }
    @Override public int getMaxHeight() { return MAX_HEIGHT; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    /**
     * Paper loads or generates the chunk on this call; this stub only builds a position record and
     * leaves the loaded set unchanged.
     */
    @Override public Chunk getChunkAt(int x, int z) { return new StandInChunk(this, x, z); }
    @Override public boolean isChunkLoaded(int x, int z) { return loaded.contains(chunkKey(x, z)); }

    @Override
    public Chunk[] getLoadedChunks() {
        return loaded.stream().map(k -> new StandInChunk(this, (int) (k >> 32), (int) (long) k))
                .sorted(Comparator.comparingInt(StandInChunk::x).thenComparingInt(StandInChunk::z))
                .toArray(Chunk[]::new);
    }

    public boolean isUnloaded() { return unloaded; }

    void markUnloaded() { unloaded = true; }

    void setChunkLoaded(int cx, int cz, boolean isLoaded) {
        if (isLoaded) loaded.add(chunkKey(cx, cz));
        else loaded.remove(chunkKey(cx, cz));
    }

    static boolean inHeight(int y) { return y >= MIN_HEIGHT && y < MAX_HEIGHT; }

    /** The stored data (not a copy), or null for air. */
    BlockData data(int x, int y, int z) {
        if (!inHeight(y)) return null;
        Map<Integer, BlockData> blocks = chunks.get(chunkKey(x >> 4, z >> 4));
        return blocks == null ? null : blocks.get(localKey(x, y, z));
    }

    /** Stores a copy (air removes the block) and loads the chunk; outside the height range it does nothing. */
    void set(int x, int y, int z, BlockData data) {
        if (!inHeight(y)) return;
        long key = chunkKey(x >> 4, z >> 4);
        loaded.add(key);
        if (data == null || data.getMaterial().isAir()) {
            Map<Integer, BlockData> blocks = chunks.get(key);
            if (blocks != null) blocks.remove(localKey(x, y, z));
        } else {
            chunks.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(localKey(x, y, z), data.clone());
        }
    }

    boolean isPowered(int x, int y, int z) { return powered.contains(List.of(x, y, z)); }

    void setPowered(int x, int y, int z, boolean on) {
        if (on) powered.add(List.of(x, y, z));
        else powered.remove(List.of(x, y, z));
    }

    /**
     * No item entity is spawned or returned, unlike Paper; the drop becomes a text line for
     * takeDrops, and null, air or empty stacks are skipped.
     */
    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        if (item == null || item.getType().isAir() || item.getAmount() <= 0) return;
        synchronized (drops) {
            drops.add("item " + name + " " + location.getBlockX() + " " + location.getBlockY() + " "
                    + location.getBlockZ() + " " + item.getType().name() + " " + item.getAmount());
        }
    }

    /** The item lines since the last call. */
    List<String> takeDrops() {
        synchronized (drops) {
            List<String> taken = new ArrayList<>(drops);
            drops.clear();
            return taken;
        }
    }

    /** Lines "x y z block" and "power x y z", sorted. */
    void save(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("# blocks of world " + name + ": x y z block; power x y z");
        Map<List<Integer>, BlockData> all = new HashMap<>();
        chunks.forEach((key, blocks) -> blocks.forEach((local, data) -> {
            int cx = (int) (key >> 32), cz = (int) (long) key;
            int x = (cx << 4) | ((local >> 4) & 15), z = (cz << 4) | (local & 15), y = (local >> 8) + MIN_HEIGHT;
            all.put(List.of(x, y, z), data);
        }));
        all.keySet().stream().sorted(POSITION_ORDER).forEach(p ->
                lines.add(p.get(0) + " " + p.get(1) + " " + p.get(2) + " " + BlockText.format(all.get(p))));
        powered.stream().sorted(POSITION_ORDER).forEach(p -> lines.add("power " + p.get(0) + " " + p.get(1) + " " + p.get(2)));
        Files.createDirectories(file.getParent());
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(temporary, lines, StandardCharsets.UTF_8);
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
    }

    private static final Comparator<List<Integer>> POSITION_ORDER = Comparator.<List<Integer>>comparingInt(p -> p.get(1))
            .thenComparingInt(p -> p.get(0)).thenComparingInt(p -> p.get(2));

    /** Reads a saved world; a bad line is reported and skipped. */
    void load(Path file, StandInServer server) throws IOException {
        if (!Files.isRegularFile(file)) return;
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                String[] parts = line.split("\\s+");
                if (parts.length == 4 && parts[0].equals("power")) {
                    setPowered(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), true);
                } else if (parts.length == 4) {
                    set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), BlockText.parse(parts[3]));
                } else {
                    throw new IllegalArgumentException("expected 'x y z block' or 'power x y z'");
                }
            } catch (RuntimeException e) {
                server.print("error: " + file.getFileName() + " line " + (n + 1) + ": " + e.getMessage());
            }
        }
    }

    @Override public String toString() { return "World{" + name + "}"; }
}
