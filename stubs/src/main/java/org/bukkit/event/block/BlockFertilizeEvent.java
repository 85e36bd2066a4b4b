// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** Bone meal used on a block; getBlocks() are the states it changes (editable list). */
public class BlockFertilizeEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<BlockState> blocks;
    private boolean cancelled;

    /**
     * Unlike in Bukkit, no fertilizing player is held here.
     */
    public BlockFertilizeEvent(Block block, List<BlockState> blocks) {
        super(block);
        this.blocks = blocks;
    }

    public List<BlockState> getBlocks() { return blocks; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
