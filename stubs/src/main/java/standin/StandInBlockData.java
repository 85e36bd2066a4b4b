// Stand-in server internals (stubs/): block data of the stand-in, not Paper's code.
package standin;

import static org.bukkit.block.BlockFace.*;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.AmethystCluster;
import org.bukkit.block.data.type.CaveVines;
import org.bukkit.block.data.type.CaveVinesPlant;
import org.bukkit.block.data.type.PitcherCrop;
import org.bukkit.block.data.type.Piston;

/**
 * Block data held as a property map (name → text value, kept in name order). The material decides
 * which properties exist and which subclass, and so which BlockData interfaces, an instance has.
 */
public class StandInBlockData implements BlockData {
    private static final Set<BlockFace> ALL = EnumSet.of(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    private static final Set<BlockFace> HORIZONTAL = EnumSet.of(NORTH, EAST, SOUTH, WEST);

    private final Material material;
    private TreeMap<String, String> properties = new TreeMap<>();
    private int maximumAge = -1;
    private Set<BlockFace> faces = Set.of();

    StandInBlockData(Material material) { this.material = material; }

    /** The default block data of a block material; IllegalArgumentException for an item. */
    public static StandInBlockData create(Material material) {
        if (!material.isBlock()) throw new IllegalArgumentException("Not a block: " + material.name().toLowerCase(Locale.ROOT));
        Material m = material;
        // Only the listed materials get properties, and only the ones added here. Every other
        // material has none, bamboo has no leaves or stage, and piston heads have no type or
        // short. On Paper, each block type has all its vanilla states.
        return switch (material) {
            case WHEAT, CARROTS, POTATOES, PUMPKIN_STEM, MELON_STEM -> new Age(m).age(7);
            case BEETROOTS, NETHER_WART, SWEET_BERRY_BUSH -> new Age(m).age(3);
            case TORCHFLOWER_CROP, BAMBOO -> new Age(m).age(1);
            case SUGAR_CANE, CACTUS -> new Age(m).age(15);
            case KELP -> new Age(m).age(25);
            case COCOA -> new AgeFacing(m).age(2).facing(NORTH, HORIZONTAL);
            case ATTACHED_PUMPKIN_STEM, ATTACHED_MELON_STEM -> new Facing(m).facing(NORTH, HORIZONTAL);
            case PISTON_HEAD, MOVING_PISTON -> new Facing(m).facing(NORTH, ALL);
            case PISTON, STICKY_PISTON -> new PistonData(m).facing(NORTH, ALL).flag("extended");
            case SMALL_AMETHYST_BUD, MEDIUM_AMETHYST_BUD, LARGE_AMETHYST_BUD, AMETHYST_CLUSTER ->
                    new Amethyst(m).facing(UP, ALL).flag("waterlogged");
            case CAVE_VINES -> new Vines(m).age(25).flag("berries");
            case CAVE_VINES_PLANT -> new VinesPlant(m).flag("berries");
            case PITCHER_CROP -> new Pitcher(m).age(4).half();
            case PITCHER_PLANT -> new Half(m).half();
            default -> new StandInBlockData(m);
        };
    }

    StandInBlockData age(int maximum) { maximumAge = maximum; properties.put("age", "0"); return this; }
    StandInBlockData facing(BlockFace initial, Set<BlockFace> allowed) { faces = allowed; properties.put("facing", text(initial)); return this; }
    StandInBlockData flag(String name) { properties.put(name, "false"); return this; }
    StandInBlockData half() { properties.put("half", "lower"); return this; }

    /** Sets one property from its text form, as in "age" / "7". */
    void set(String name, String value) {
        String where = "block " + material.name().toLowerCase(Locale.ROOT);
        if (!properties.containsKey(name)) throw new IllegalArgumentException("Unknown property '" + name + "' for " + where);
        switch (name) {
            case "age" -> {
                try {
                    setAge(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Bad age '" + value + "' for " + where);
                }
            }
            case "facing" -> {
                BlockFace face = null;
                for (BlockFace f : faces) if (text(f).equals(value)) face = f;
                if (face == null) throw new IllegalArgumentException("Bad facing '" + value + "' for " + where + " (allowed: " + faces.toString().toLowerCase(Locale.ROOT) + ")");
                setFacing(face);
            }
            case "half" -> {
                if (!value.equals("upper") && !value.equals("lower")) throw new IllegalArgumentException("Bad half '" + value + "' for " + where + " (upper or lower)");
                properties.put(name, value);
            }
            default -> {
                if (!value.equals("true") && !value.equals("false")) throw new IllegalArgumentException("Bad " + name + " '" + value + "' for " + where + " (true or false)");
                properties.put(name, value);
            }
        }
    }

    private static String text(BlockFace face) { return face.name().toLowerCase(Locale.ROOT); }

    // Behaviour of every BlockData interface; each subclass below exposes the ones its material has.
    public int getAge() { return Integer.parseInt(properties.get("age")); }
    public int getMaximumAge() { return maximumAge; }
    public void setAge(int age) {
        if (age < 0 || age > maximumAge) throw new IllegalArgumentException("Age " + age + " is outside 0.." + maximumAge + " for " + material);
        properties.put("age", Integer.toString(age));
    }
    public BlockFace getFacing() { return BlockFace.valueOf(properties.get("facing").toUpperCase(Locale.ROOT)); }
    public void setFacing(BlockFace facing) {
        if (!faces.contains(facing)) throw new IllegalArgumentException("Facing " + facing + " is not allowed for " + material);
        properties.put("facing", text(facing));
    }
    public Bisected.Half getHalf() { return properties.get("half").equals("upper") ? Bisected.Half.TOP : Bisected.Half.BOTTOM; }
    public boolean hasBerries() { return Boolean.parseBoolean(properties.get("berries")); }
    public void setBerries(boolean berries) { properties.put("berries", Boolean.toString(berries)); }
    public boolean isWaterlogged() { return Boolean.parseBoolean(properties.get("waterlogged")); }
    public void setWaterlogged(boolean waterlogged) { properties.put("waterlogged", Boolean.toString(waterlogged)); }

    @Override public Material getMaterial() { return material; }

    /** "minecraft:name[prop=value,...]" in property name order; a piston's extended=false is left out. */
    @Override public String getAsString() {
        StringBuilder text = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        String sep = "[";
        for (Map.Entry<String, String> e : properties.entrySet()) {
            // Paper's getAsString lists every property, including extended=false.
            if (e.getKey().equals("extended") && e.getValue().equals("false")) continue;
            text.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = ",";
        }
        return sep.equals(",") ? text.append(']').toString() : text.toString();
    }

    @Override public StandInBlockData clone() {
        try {
            StandInBlockData copy = (StandInBlockData) super.clone();
            copy.properties = new TreeMap<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof StandInBlockData other && other.material == material && other.properties.equals(properties);
    }

    @Override public int hashCode() { return material.ordinal() * 31 + properties.hashCode(); }

    @Override public String toString() { return getAsString(); }

    static final class Age extends StandInBlockData implements Ageable { Age(Material m) { super(m); } }
    static final class AgeFacing extends StandInBlockData implements Ageable, Directional { AgeFacing(Material m) { super(m); } }
    static final class Facing extends StandInBlockData implements Directional { Facing(Material m) { super(m); } }
    static final class PistonData extends StandInBlockData implements Piston { PistonData(Material m) { super(m); } }
    static final class Amethyst extends StandInBlockData implements AmethystCluster { Amethyst(Material m) { super(m); } }
    static final class Vines extends StandInBlockData implements CaveVines { Vines(Material m) { super(m); } }
    static final class VinesPlant extends StandInBlockData implements CaveVinesPlant { VinesPlant(Material m) { super(m); } }
    static final class Pitcher extends StandInBlockData implements PitcherCrop { Pitcher(Material m) { super(m); } }
    static final class Half extends StandInBlockData implements Bisected { Half(Material m) { super(m); } }
}
