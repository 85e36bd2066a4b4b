// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** The value, or null when absent; IllegalArgumentException when stored as another type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
