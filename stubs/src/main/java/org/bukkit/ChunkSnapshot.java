// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit;

/** A copy of a chunk's blocks, safe to read on any thread. Coordinates x and z are 0-15. */
public interface ChunkSnapshot {
    Material getBlockType(int x, int y, int z);
}
