// Stand-in for the Paper API (stubs/): not Paper's code.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/** A chat message, fired off the main thread. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private Component message;
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        super(player, true);
        this.message = message;
    }

    /**
     * Read-only here, while Paper's event also has message(Component) to replace the text.
     */
    public Component message() { return message; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
