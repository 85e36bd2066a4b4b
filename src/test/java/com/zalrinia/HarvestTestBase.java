package com.zalrinia;

import java.util.List;

/** Console shortcuts for growth beside pistons: plants stand at x 64 0, pistons at x 64 dz. */
abstract class HarvestTestBase extends ServerTestBase {

    static final String NORTH = "piston[facing=north]";

    /** Sets plant and piston, runs the growth line (grow, spread or bonemeal); returns "applied" or "cancelled". */
    String grow(String verb, String world, int x, String plant, String grown, String piston, int dz) {
        String at = world + " " + x + " 64 ";
        String line = verb + " " + at + "0";
        List<String> out = run("setblock " + at + "0 " + plant, "setblock " + at + dz + " " + piston, line + " " + grown);
        // E.g. the line "grow world 5 64 0" with output "grow world 5 64 0 cancelled" yields
        // "cancelled"; with no matching line it yields "?".
        return out.stream().filter(l -> l.startsWith(line + " ")).findFirst().orElse(line + " ?").substring(line.length() + 1);
    }

    /** A grow beside a piston at z+1; true when the plant was harvested (growth cancelled). */
    boolean harvests(String world, int x, String plant, String grown, String piston) {
        return grow("grow", world, x, plant, grown, piston, 1).equals("cancelled");
    }

    String block(String world, int x, int y, int z) {
        List<String> out = run("block " + world + " " + x + " " + y + " " + z);
        // The block state is the last output line.
        return out.get(out.size() - 1);
    }

    /** The items that fell since the last call, once the drops had a tick to fall. */
    List<String> items(String world) {
        return run("wait 2", "items " + world);
    }

    /** Runs the lines within one server tick. */
    List<String> inOneTick(String... lines) {
        return server.call(() -> server.run(lines));
    }
}
