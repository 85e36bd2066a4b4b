// Stand-in server runtime (stubs/): what the loader knows about one loaded plugin. Not Paper's code.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class PluginHandle {
    /** plugin.yml: name, version, main, the commands with their settings, and the plugins it loads after. */
    public record Description(String name, String version, String main, Map<String, Map<String, Object>> commands,
            List<String> depend, List<String> softDepend) implements PluginMeta {
        @Override public String getName() { return name; }
        @Override public String getVersion() { return version; }

        @SuppressWarnings("unchecked")
        static Description parse(InputStream in) {
            Object loaded = new Yaml().load(in);
            if (!(loaded instanceof Map<?, ?> yml)) throw new IllegalArgumentException("plugin.yml is not a map");
            String name = text(yml.get("name"));
            String main = text(yml.get("main"));
            // Only name and main are required, and the name is not checked; Bukkit also rejects a
            // plugin.yml with no version, and a name with characters other than letters, digits,
            // spaces, dots, underscores and hyphens.
            if (name == null || main == null) throw new IllegalArgumentException("plugin.yml needs name and main");
            String version = text(yml.get("version"));
            Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
            if (yml.get("commands") instanceof Map<?, ?> declared) {
                declared.forEach((key, value) -> commands.put(String.valueOf(key),
                        value instanceof Map<?, ?> settings ? (Map<String, Object>) settings : Map.of()));
            }
            return new Description(name, version == null ? "" : version, main, commands,
                    names(yml.get("depend")), names(yml.get("softdepend")));
        }

        /** A list of names, or one name. */
        static List<String> names(Object value) {
            List<String> list = new ArrayList<>();
            if (value instanceof List<?> many) many.forEach(n -> list.add(String.valueOf(n)));
            else if (value != null) list.add(String.valueOf(value));
            return list;
        }

        private static String text(Object value) { return value == null ? null : String.valueOf(value); }
    }

    private static final ThreadLocal<PluginHandle> PENDING = new ThreadLocal<>();

    private final StandInServer server;
    private final Description description;
    private final File dataFolder;
    private final URLClassLoader loader;
    private final boolean fromJar;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private Consumer<Boolean> enabler;

    private PluginHandle(StandInServer server, Description description, URLClassLoader loader, boolean fromJar) {
        this.server = server;
        this.description = description;
        this.dataFolder = server.folder().resolve("plugins").resolve(description.name()).toFile();
        this.loader = loader;
        this.fromJar = fromJar;
        this.logger = server.newLogger("[" + description.name() + "] ");
    }

    /** Creates the plugin's main class through its class loader. */
    static PluginHandle load(StandInServer server, Description description, URLClassLoader loader, boolean fromJar)
            throws ReflectiveOperationException {
        PluginHandle handle = new PluginHandle(server, description, loader, fromJar);
        Class<?> main = Class.forName(description.main(), true, loader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalArgumentException("main class " + description.main() + " does not extend JavaPlugin");
        }
        PENDING.set(handle);
        try {
            main.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
        return handle;
    }

    /** Called by the JavaPlugin constructor: hands it the state the loader prepared. */
    public static PluginHandle constructing(JavaPlugin plugin, Consumer<Boolean> enabler) {
        PluginHandle handle = PENDING.get();
        if (handle == null || handle.plugin != null) {
            throw new IllegalStateException("JavaPlugin can only be created by the server's plugin loader");
        }
        handle.plugin = plugin;
        handle.enabler = enabler;
        handle.description.commands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (settings.get("description") != null) command.setDescription(String.valueOf(settings.get("description")));
            if (settings.get("usage") != null) command.setUsage(String.valueOf(settings.get("usage")));
            if (settings.get("permission") != null) command.setPermission(String.valueOf(settings.get("permission")));
            if (settings.get("permission-message") != null) command.setPermissionMessage(String.valueOf(settings.get("permission-message")));
            command.setAliases(Description.names(settings.get("aliases")));
            handle.commands.put(name.toLowerCase(Locale.ROOT), command);
        });
        return handle;
    }

    public StandInServer server() { return server; }
    public Description description() { return description; }
    public File dataFolder() { return dataFolder; }
    public Logger logger() { return logger; }
    public JavaPlugin plugin() { return plugin; }
    URLClassLoader loader() { return loader; }
    Map<String, PluginCommand> commands() { return commands; }

    public PluginCommand command(String name) {
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Only the plugin's own jar for a jar plugin; the class path for the class-path plugin. */
    public URL findResource(String name) {
        return fromJar ? loader.findResource(name) : loader.getResource(name);
    }

    void setEnabled(boolean enabled) { enabler.accept(enabled); }
}
