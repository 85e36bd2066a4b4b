// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
