// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One @EventHandler method of a listener. */
public class RegisteredListener {
    private final Listener listener;
    private final Method method;
    private final Class<? extends Event> eventType;
    private final EventPriority priority;
    private final Plugin plugin;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, Method method, Class<? extends Event> eventType,
                              EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.method = method;
        this.eventType = eventType;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }

    /** Calls the handler unless the event is of another type or is cancelled and cancelled events are ignored. */
    public void callEvent(Event event) throws Throwable {
        if (!eventType.isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            // Throws the handler's own exception, unlike Bukkit, which wraps it in an
            // EventException.
            throw e.getCause();
        }
    }
}
