// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** A block update at a block; changed is the data that caused it. */
public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final BlockData changed;
    private boolean cancelled;

    public BlockPhysicsEvent(Block block, BlockData changed) {
        super(block);
        this.changed = changed;
    }

    public Material getChangedType() { return changed.getMaterial(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
