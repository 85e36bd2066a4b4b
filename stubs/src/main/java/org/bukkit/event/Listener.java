// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event;

public interface Listener {}
