// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
