// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.HandlerList;

/** A block forms by spreading from a source block; it has its own handlers, apart from BlockGrowEvent's. */
public class BlockSpreadEvent extends BlockGrowEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Has no source block, unlike Bukkit's.
     */
    public BlockSpreadEvent(Block block, BlockState newState) {
        super(block, newState);
    }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
