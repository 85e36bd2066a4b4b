// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
    void unregister(Class<?> service, Object provider);
    void unregisterAll(Plugin plugin);
    /** The provider of the highest priority (the earliest among equals), or null. */
    <T> T load(Class<T> service);
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
