// Stand-in for the Bukkit configuration API (stubs/): not Bukkit's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** Configuration stored as YAML through SnakeYAML: block style, indent 2, sections as nested maps. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        // Comments in the loaded text are dropped and never written, unlike Bukkit, which keeps
        // them.
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : yaml().dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        String text = contents.startsWith("\uFEFF") ? contents.substring(1) : contents;
        Object data;
        try {
            data = yaml().load(text);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(oneLine(exception.getMessage()), exception);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("the top level is not a map of keys");
        }
        clearValues();
        if (data != null) {
            fill((Map<?, ?>) data);
        }
    }

    /** Loads the file; a missing, unreadable or invalid file gives an empty config and a warning on stderr. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            // A missing file also warns here; Bukkit stays silent on it and logs other failures
            // through its logger.
            warn(file.getPath(), exception);
        }
        return config;
    }

    /** Loads the text of the reader (closed afterwards); invalid text gives an empty config and a warning. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException exception) {
            warn("configuration text", exception);
        }
        return config;
    }

    private static void warn(String source, Exception exception) {
        String kind = exception instanceof InvalidConfigurationException ? "invalid YAML" : "cannot read";
        System.err.println("[WARNING] Could not load " + source + " (" + kind + "): "
                + oneLine(String.valueOf(exception.getMessage())));
    }

    private static String oneLine(String message) {
        return message == null ? "" : message.replaceAll("\\s+", " ").trim();
    }

    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        LoaderOptions loader = new LoaderOptions();
        // SafeConstructor keeps '=='-tagged maps as plain maps, where Bukkit rebuilds the
        // serialized objects.
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }
}
