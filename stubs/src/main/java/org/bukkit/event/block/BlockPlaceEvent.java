// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** Fired after the block is set; a cancelled placement is undone by the caller. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;

    /**
     * Takes no player or item in hand, unlike Bukkit's.
     */
    public BlockPlaceEvent(Block placed) {
        super(placed);
    }

    public Block getBlockPlaced() { return block; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
