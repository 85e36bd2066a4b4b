// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The handlers of one event class; every event class keeps one, reached through getHandlers(). */
public class HandlerList {
    /**
     * Lists are held weakly here; Bukkit keeps every handler list strongly.
     */
    private static final Set<HandlerList> ALL = Collections.newSetFromMap(new WeakHashMap<>());

    private final List<RegisteredListener> handlers = new ArrayList<>();
    private volatile RegisteredListener[] baked;

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /**
     * A listener that is already registered is added again here; Bukkit throws
     * IllegalStateException for it.
     */
    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
        baked = null;
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(h -> h.getPlugin() == plugin)) baked = null;
    }

    /** The handlers by priority, LOWEST first; registration order within a priority. */
    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] result = baked;
        if (result != null) return result;
        synchronized (this) {
            List<RegisteredListener> sorted = new ArrayList<>(handlers);
            sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
            return baked = sorted.toArray(new RegisteredListener[0]);
        }
    }

    public static void unregisterAll() {
        for (HandlerList list : all()) {
            synchronized (list) {
                list.handlers.clear();
                list.baked = null;
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : all()) list.unregister(plugin);
    }

    private static List<HandlerList> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }
}
