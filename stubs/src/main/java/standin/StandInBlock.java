// Stand-in server runtime (stubs/): a block position in a stand-in world, and block state snapshots. Not Paper's code.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** Equal when world and coordinates are equal; reads and writes go to the world's storage. */
public record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {

    /** The type and data of a block at one moment (or a state it may change into). */
    public record State(Block block, BlockData data) implements BlockState {
        public State {
            data = data.clone();
        }

        @Override public Block getBlock() { return block; }
        @Override public Material getType() { return data.getMaterial(); }
        @Override public BlockData getBlockData() { return data.clone(); }
        @Override public String toString() { return "BlockState{" + block + " -> " + BlockText.format(data) + "}"; }
    }

    private static final BlockFace[] FACES = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN};

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public Material getType() {
        BlockData data = world.data(x, y, z);
        return data == null ? Material.AIR : data.getMaterial();
    }

    @Override
    public BlockData getBlockData() {
        BlockData data = world.data(x, y, z);
        return data == null ? Material.AIR.createBlockData() : data.clone();
    }

    @Override public void setBlockData(BlockData data) { setBlockData(data, true); }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        // applyPhysics is ignored here and in setType, so neighbours get no physics update; on
        // Paper, true triggers one.
        if (data == null) throw new IllegalArgumentException("BlockData cannot be null");
        world.set(x, y, z, data);
    }

    @Override public void setType(Material type) { setType(type, true); }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        if (type == null || !type.isBlock()) throw new IllegalArgumentException("Cannot set block to non-block material " + type);
        world.set(x, y, z, type.createBlockData());
    }

    @Override public BlockState getState() { return new State(this, getBlockData()); }
    @Override public Block getRelative(int dx, int dy, int dz) { return new StandInBlock(world, x + dx, y + dy, z + dz); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face, 1); }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override public boolean isBlockPowered() { return world.isPowered(x, y, z); }

    /** True when a face-adjacent block is powered. */
    @Override
    public boolean isBlockIndirectlyPowered() {
        for (BlockFace face : FACES) {
            if (world.isPowered(x + face.getModX(), y + face.getModY(), z + face.getModZ())) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + " " + x + " " + y + " " + z + " " + BlockText.format(getBlockData()) + "}";
    }
}
