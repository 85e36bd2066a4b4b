// Stand-in server internals (stubs/): block text of the console, not Paper's code.
package standin;

import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** The /setblock-like text of a block: "wheat[age=7]", "piston[facing=north]", "minecraft:stone". */
public final class BlockText {
    private BlockText() {}

    public static BlockData parse(String text) {
        if (text == null || text.isBlank()) throw new IllegalArgumentException("No block given");
        String t = text.trim();
        int open = t.indexOf('[');
        String name = (open < 0 ? t : t.substring(0, open)).trim();
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("Unknown block '" + name + "'");
        if (!material.isBlock()) throw new IllegalArgumentException("'" + name + "' is an item, not a block");
        StandInBlockData data = StandInBlockData.create(material);
        if (open >= 0) {
            if (!t.endsWith("]")) throw new IllegalArgumentException("Missing ']' in '" + text + "'");
            String inner = t.substring(open + 1, t.length() - 1).trim();
            if (!inner.isEmpty()) {
                for (String property : inner.split(",")) {
                    int eq = property.indexOf('=');
                    if (eq < 0) throw new IllegalArgumentException("Property '" + property.trim() + "' has no '=' in '" + text + "'");
                    data.set(property.substring(0, eq).trim().toLowerCase(Locale.ROOT), property.substring(eq + 1).trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return data;
    }

    /** The text without the "minecraft:" namespace. */
    public static String format(BlockData data) {
        String text = data.getAsString();
        return text.startsWith("minecraft:") ? text.substring("minecraft:".length()) : text;
    }
}
