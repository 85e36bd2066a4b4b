// Stand-in for the optional plugins (stubs/): the state behind the PlaceholderAPI, WorldGuard,
// GriefPrevention, ItemsAdder and CustomCrops stand-ins, and their console lines. Not their code.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class OptionalPlugins {

    /** Inclusive block bounds in one world. */
    private record Box(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        boolean contains(String w, int x, int y, int z) {
            return world.equals(w) && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    private record ClaimArea(Box box, Claim claim) {}

    private static final List<Box> REGIONS = new CopyOnWriteArrayList<>();
    private static final List<ClaimArea> CLAIMS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> CUSTOM_IDS = new ConcurrentHashMap<>();
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private OptionalPlugins() {}

    /** Clears all stored state and registers the lines papi, region, claim and custom-id. */
    public static void install(StandInServer server) {
        REGIONS.clear();
        CLAIMS.clear();
        CUSTOM_IDS.clear();
        EXPANSIONS.clear();
        GriefPrevention.instance = new GriefPrevention();

        server.registerLine("papi", args -> {
            need(args.length >= 1, "usage: papi <player> <text>");
            Player player = Bukkit.getPlayerExact(args[0]);
            String text = String.join(" ", List.of(args).subList(1, args.length));
            server.print(fillPlaceholders(player, text));
        });
        server.registerLine("region", args -> {
            need(args.length == 7, "usage: region <world> <x1> <y1> <z1> <x2> <y2> <z2>");
            REGIONS.add(box(args[0], args[1], args[2], args[3], args[4], args[5], args[6]));
            server.print("region " + REGIONS.size() + " added in " + args[0]);
        });
        server.registerLine("claim", args -> {
            need(args.length == 5, "usage: claim <world> <x1> <z1> <x2> <z2>");
            Box flat = box(args[0], args[1], "0", args[2], args[3], "0", args[4]);
            // Claims here span every height, while a GriefPrevention claim has a lowest y unless
            // the lookup ignores height.
            Box box = new Box(flat.world(), flat.minX(), Integer.MIN_VALUE, flat.minZ(), flat.maxX(), Integer.MAX_VALUE, flat.maxZ());
            CLAIMS.add(new ClaimArea(box, new Claim()));
            server.print("claim " + CLAIMS.size() + " added in " + args[0]);
        });
        server.registerLine("custom-id", args -> {
            need(args.length == 6, "usage: custom-id <world> <x> <y> <z> itemsadder|customcrops <id>");
            String plugin = args[4].toLowerCase(Locale.ROOT);
            need(plugin.equals("itemsadder") || plugin.equals("customcrops"), "unknown plugin: " + args[4]);
            checkWorld(args[0]);
            int x = Integer.parseInt(args[1]), y = Integer.parseInt(args[2]), z = Integer.parseInt(args[3]);
            CUSTOM_IDS.put(key(plugin, args[0], x, y, z), args[5]);
            server.print(plugin + " id " + args[5] + " at " + args[0] + " " + x + " " + y + " " + z);
        });
    }

    /** Replaces every %identifier_params% whose expansion gives a non-null answer. */
    static String fillPlaceholders(Player player, String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('%', i);
            int close = open < 0 ? -1 : text.indexOf('%', open + 1);
            if (close < 0) {
                out.append(text, i, text.length());
                break;
            }
            out.append(text, i, open);
            String inner = text.substring(open + 1, close);
            int underscore = inner.indexOf('_');
            PlaceholderExpansion expansion = underscore <= 0 ? null
                    : EXPANSIONS.get(inner.substring(0, underscore).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, inner.substring(underscore + 1));
            if (value != null) {
                out.append(value);
                i = close + 1;
            } else {
                // Left as is; the closing '%' may open the next placeholder.
                out.append(text, open, close);
                i = close;
            }
        }
        return out.toString();
    }

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion) == null;
    }

    /** Ids ("region-1", ...) of the regions holding that block. */
    public static List<String> regionsAt(String world, int x, int y, int z) {
        List<String> ids = new ArrayList<>();
        for (int n = 0; n < REGIONS.size(); n++) {
            if (REGIONS.get(n).contains(world, x, y, z)) ids.add("region-" + (n + 1));
        }
        return ids;
    }

    public static Claim claimAt(String world, int x, int z) {
        for (ClaimArea area : CLAIMS) {
            if (area.box().contains(world, x, 0, z)) return area.claim();
        }
        return null;
    }

    /** The id set by custom-id for that plugin ("itemsadder" or "customcrops") and block, or null. */
    public static String customId(String plugin, String world, int x, int y, int z) {
        return CUSTOM_IDS.get(key(plugin, world, x, y, z));
    }

    private static String key(String plugin, String world, int x, int y, int z) {
        return plugin + " " + world + " " + x + " " + y + " " + z;
    }

    private static Box box(String world, String x1, String y1, String z1, String x2, String y2, String z2) {
        checkWorld(world);
        int ax = Integer.parseInt(x1), ay = Integer.parseInt(y1), az = Integer.parseInt(z1);
        int bx = Integer.parseInt(x2), by = Integer.parseInt(y2), bz = Integer.parseInt(z2);
        return new Box(world, Math.min(ax, bx), Math.min(ay, by), Math.min(az, bz),
                Math.max(ax, bx), Math.max(ay, by), Math.max(az, bz));
    }

    private static void checkWorld(String world) {
        need(Bukkit.getWorld(world) != null, "unknown world: " + world);
    }

    private static void need(boolean ok, String message) {
        if (!ok) throw new IllegalArgumentException(message);
    }
}
