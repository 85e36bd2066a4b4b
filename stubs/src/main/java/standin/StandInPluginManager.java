// Stand-in server runtime (stubs/): loads plugins from plugin.yml, enables them and dispatches events. Not Paper's code.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<PluginHandle> handles = new CopyOnWriteArrayList<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    /** The plugin whose plugin.yml is on the class path, through a loader with no URLs of its own. */
    void loadFromClassPath(ClassLoader classPath) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[0], classPath);
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalStateException("no plugin.yml on the class path");
        try (InputStream in = yml.openStream()) {
            add(PluginHandle.load(server, PluginHandle.Description.parse(in), loader, false));
        }
    }

    /**
     * Every jar in the folder, each with its own class loader, after the present plugins of its depend
     * and softdepend (else in name order); a bad jar, or one whose depend plugin is absent, is reported
     * and skipped.
     */
    void loadJars(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        Map<File, PluginHandle.Description> pending = new LinkedHashMap<>();
        for (File jar : jars) {
            try (JarFile file = new JarFile(jar)) {
                ZipEntry entry = file.getEntry("plugin.yml");
                if (entry == null) throw new IllegalArgumentException("plugin.yml not found");
                try (InputStream in = file.getInputStream(entry)) {
                    pending.put(jar, PluginHandle.Description.parse(in));
                }
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not load 'plugins/" + jar.getName() + "'", e);
            }
        }
        while (!pending.isEmpty()) {
            // The first jar that waits for no other pending jar; in a cycle, the first jar.
            File jar = pending.keySet().iterator().next();
            for (Map.Entry<File, PluginHandle.Description> entry : pending.entrySet()) {
                List<String> after = new ArrayList<>(entry.getValue().depend());
                after.addAll(entry.getValue().softDepend());
                if (pending.values().stream().noneMatch(other -> after.contains(other.name()))) {
                    jar = entry.getKey();
                    break;
                }
            }
            PluginHandle.Description description = pending.remove(jar);
            List<String> missing = description.depend().stream()
                    .filter(name -> getPlugin(name) == null && !server.isOptionalPluginPresent(name)).toList();
            if (!missing.isEmpty()) {
                server.getLogger().severe("Could not load 'plugins/" + jar.getName() + "': unknown/missing dependency plugins "
                        + missing + " of '" + description.name() + "'");
                continue;
            }
            URLClassLoader loader = null;
            try {
                loader = new PluginClassLoader(jar.toURI().toURL());
                add(PluginHandle.load(server, description, loader, true));
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not load 'plugins/" + jar.getName() + "'", e);
                close(loader);
            }
        }
    }

    /** A jar's class loader that also finds the classes of the other loaded jar plugins. */
    private final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar) { super(new URL[] {jar}, StandInServer.class.getClassLoader()); }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginHandle handle : handles) {
                    Class<?> found = handle.loader() instanceof PluginClassLoader other && other != this ? other.own(name) : null;
                    if (found != null) return found;
                }
                throw e;
            }
        }

        /** A class of this loader's own jar, or null. */
        private Class<?> own(String name) {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                try {
                    return loaded != null ? loaded : super.findClass(name);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
    }

    private void add(PluginHandle handle) {
        if (getPlugin(handle.description().name()) != null) {
            throw new IllegalStateException("Ambiguous plugin name '" + handle.description().name() + "'");
        }
        handles.add(handle);
        try {
            handle.plugin().onLoad();
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while loading " + handle.plugin(), e);
        }
    }

    void enableAll() {
        for (PluginHandle handle : handles) enable(handle);
    }

    private void enable(PluginHandle handle) {
        JavaPlugin plugin = handle.plugin();
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin);
        handle.dataFolder().mkdirs();
        try {
            handle.setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin + " (Is it up to date?)", e);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        PluginHandle handle = handle(plugin);
        if (handle == null || !plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin);
        try {
            handle.setEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin, e);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /** Disables every plugin, the last loaded first, and closes the jar class loaders. */
    void disableAll() {
        List<PluginHandle> reversed = new ArrayList<>(handles);
        java.util.Collections.reverse(reversed);
        for (PluginHandle handle : reversed) disablePlugin(handle.plugin());
    }

    void closeLoaders() {
        for (PluginHandle handle : handles) close(handle.loader());
    }

    private static void close(URLClassLoader loader) {
        try {
            if (loader != null) loader.close();
        } catch (IOException ignored) {
            // Closing only releases the jar file.
        }
    }

    private PluginHandle handle(Plugin plugin) {
        for (PluginHandle handle : handles) if (handle.plugin() == plugin) return handle;
        return null;
    }

    /** A command by name or alias, also in the form plugin:name. */
    PluginCommand findCommand(String label) {
        // Only commands declared by loaded plugins are searched, so built-in and vanilla commands
        // such as help, which Paper has, give null here.
        String wanted = label.toLowerCase(Locale.ROOT);
        String owner = null;
        int colon = wanted.indexOf(':');
        if (colon > 0) {
            owner = wanted.substring(0, colon);
            wanted = wanted.substring(colon + 1);
        }
        for (PluginHandle handle : handles) {
            if (owner != null && !handle.description().name().equalsIgnoreCase(owner)) continue;
            PluginCommand command = handle.command(wanted);
            if (command != null) return command;
        }
        for (PluginHandle handle : handles) {
            if (owner != null && !handle.description().name().equalsIgnoreCase(owner)) continue;
            for (PluginCommand command : handle.commands().values()) {
                for (String alias : command.getAliases()) if (alias.equalsIgnoreCase(wanted)) return command;
            }
        }
        return null;
    }

    @Override
    public Plugin getPlugin(String name) {
        for (PluginHandle handle : handles) if (handle.description().name().equals(name)) return handle.plugin();
        return null;
    }

    /** A loaded and enabled plugin, or an optional stand-in plugin named at start. */
    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null ? plugin.isEnabled() : server.isOptionalPluginPresent(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Paper throws IllegalPluginAccessException in this case, so code that catches that
            // type behaves differently against this stub.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                plugin.getLogger().severe(plugin + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> type = parameters[0].asSubclass(Event.class);
            HandlerList list = handlerList(type);
            if (list == null) {
                // Paper throws IllegalPluginAccessException out of registerEvents when an event
                // has no handler list; this stub logs it and goes on with the listener's other
                // methods.
                plugin.getLogger().severe("Unable to find handler list for event " + type.getName()
                        + ". Static getHandlerList method required!");
                continue;
            }
            method.setAccessible(true);
            list.register(new RegisteredListener(listener, method, type, annotation.priority(), plugin,
                    annotation.ignoreCancelled()));
        }
    }

    /** The HandlerList of the nearest class (the event's own or a superclass) that declares one. */
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(getter.getModifiers()) && getter.getParameterCount() == 0) {
                    getter.setAccessible(true);
                    return (HandlerList) getter.invoke(null);
                }
            } catch (NoSuchMethodException ignored) {
                // Try a static field below.
            } catch (ReflectiveOperationException e) {
                return null;
            }
            // Paper looks only for the static getHandlerList method; this stub also accepts a
            // static HandlerList field, so an event that Paper rejects can still be registered
            // here.
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == HandlerList.class) {
                    try {
                        field.setAccessible(true);
                        return (HandlerList) field.get(null);
                    } catch (ReflectiveOperationException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the handlers LOWEST to MONITOR; a handler's exception is logged and the others still run.
     * Async events must not be called on the main thread, other events only on it.
     */
    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            if (!listener.getPlugin().isEnabled()) continue;
            try {
                listener.callEvent(event);
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + listener.getPlugin(), e);
            }
        }
    }
}
