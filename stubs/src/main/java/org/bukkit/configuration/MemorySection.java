// Stand-in for the Bukkit configuration API (stubs/): not Bukkit's code.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Section kept in memory, keys in insertion order. Reads without an explicit default fall back to
 * the root's defaults (same full path); reads with an explicit default use that default instead.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;

    /** Root constructor: only for classes that are themselves a Configuration. */
    protected MemorySection() {
        if (!(this instanceof Configuration configuration)) {
            throw new IllegalStateException("A root section must be a Configuration");
        }
        this.root = configuration;
        this.path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection child) {
                for (String sub : child.getKeys(true)) {
                    keys.add(key + "." + sub);
                }
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        Object own = own(path);
        return own != null ? own : defaultValue(path);
    }

    @Override
    public void set(String path, Object value) {
        // The separator is always '.' here, while Bukkit takes it from the root's options; an
        // empty path is stored as a key here rather than rejected as in Bukkit.
        String[] parts = path.split("\\.", -1);
        String key = parts[parts.length - 1];
        MemorySection holder = holder(parts, value != null);
        if (holder == null) {
            return;
        }
        if (value == null) {
            holder.map.remove(key);
        } else if (value instanceof MemorySection section) {
            // Section and map values are copied into a new child section here; Bukkit stores the
            // given object, so a map only reads as a section after a save and reload.
            holder.createChild(key).fill(section.toMap());
        } else if (value instanceof Map<?, ?> values) {
            holder.createChild(key).fill(values);
        } else {
            holder.map.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = own(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    @Override
    public int getInt(String path, int def) {
        return own(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return get(path) instanceof Number number ? number.longValue() : 0L;
    }

    @Override
    public long getLong(String path, long def) {
        return own(path) instanceof Number number ? number.longValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return own(path) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return own(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** Strings, numbers, booleans and characters of the list as text; other entries are skipped. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /** The file's own section, or the defaults' section when the file has no value there. */
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section, that defaults section itself is returned, so
        // writes to it change the defaults; Bukkit instead creates an empty section of its own at
        // the path.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getCurrentPath() {
        return path;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }

    /** Plain nested maps/lists of this section's own values, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(key, plain(value)));
        return result;
    }

    /** Adds every entry of a parsed map; keys become text, nested maps become sections, nulls are skipped. */
    protected void fill(Map<?, ?> values) {
        values.forEach((key, value) -> set(String.valueOf(key), value));
    }

    protected void clearValues() {
        map.clear();
    }

    private static Object plain(Object value) {
        if (value instanceof MemorySection section) {
            return section.toMap();
        }
        if (value instanceof Map<?, ?> values) {
            Map<String, Object> result = new LinkedHashMap<>();
            values.forEach((key, item) -> result.put(String.valueOf(key), plain(item)));
            return result;
        }
        if (value instanceof Collection<?> items) {
            List<Object> result = new ArrayList<>();
            items.forEach(item -> result.add(plain(item)));
            return result;
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Date) {
            return value;
        }
        // Objects that Bukkit writes through serialization, such as ConfigurationSerializable
        // values, are written here only as their name or toString text.
        return value instanceof Enum<?> constant ? constant.name() : value.toString();
    }

    private MemorySection createChild(String key) {
        MemorySection child = new MemorySection(this, key);
        map.put(key, child);
        return child;
    }

    /** Section holding the last part of the path, creating (or replacing non-sections by) sections on the way. */
    private MemorySection holder(String[] parts, boolean create) {
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (next instanceof MemorySection child) {
                section = child;
            } else if (create) {
                section = section.createChild(parts[i]);
            } else {
                return null;
            }
        }
        return section;
    }

    private Object own(String path) {
        if (path.isEmpty()) {
            return this;
        }
        String[] parts = path.split("\\.", -1);
        MemorySection holder = holder(parts, false);
        return holder == null ? null : holder.map.get(parts[parts.length - 1]);
    }

    private Object defaultValue(String path) {
        Configuration defaults = root.getDefaults();
        if (defaults == null || defaults == root) {
            return null;
        }
        return defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
    }
}
