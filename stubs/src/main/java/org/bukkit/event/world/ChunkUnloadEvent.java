// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired while the chunk is still loaded, just before it unloads. */
public class ChunkUnloadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Chunk chunk;

    public ChunkUnloadEvent(Chunk chunk) { this.chunk = chunk; }

    public Chunk getChunk() { return chunk; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
