/*
 * Checks, through console lines on the test server, when a plant growing beside a piston is
 * harvested instead of simply growing. A harvest shows as "cancelled" growth, with the plant reset
 * and its drops spawned, and plain growth shows as "applied". Each test boots the server, changes
 * config keys, places blocks with setblock and fires a grow, then checks the printed result, block
 * states and fallen items. The tests cover piston facing, scan radius, power and mode, the inspect
 * report, cache updates after setblock, column plants bounded by a scan limit and by the world
 * height, clamping of bad settings, and the order world over profile over global settings.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HarvestRulesTest extends HarvestTestBase {

    @Test
    void pistonsOnEverySideMustFaceThePlantWithinTheScanRadius() {
        boot();
        // Each row pairs a piston's offset from the plant with the facing that points back at it.
        // For example, a piston at z -1 must face south to point at z 0.
        String[][] sides = {{"0 0 -1", "south"}, {"0 0 1", "north"}, {"1 0 0", "west"}, {"-1 0 0", "east"}, {"0 1 0", "down"}, {"0 -1 0", "up"}};
        for (int i = 0; i < sides.length; i++) {
            String[] d = sides[i][0].split(" ");
            // The plants stand 4 blocks apart on x so that each of the six cases has its own plant
            // and piston.
            int x = 4 * i;
            // The piston goes at the plant plus the row's offset. For i = 2 the plant is at x 8
            // and the piston at x 9, facing west.
            run("setblock world " + x + " 64 0 wheat[age=6]", "setblock world " + (x + Integer.parseInt(d[0])) + " "
                    + (64 + Integer.parseInt(d[1])) + " " + d[2] + " piston[facing=" + sides[i][1] + "]");
            assertPrinted(run("grow world " + x + " 64 0 wheat[age=7]"), "cancelled");
        }
        // The checks below place pistons straight south of the plant, dz blocks away, using the
        // grow helper.
        configure("pistons.scan-radius", 2);
        // A north-facing piston at z 2 is within a radius of 2, so the wheat is harvested.
        assertEquals("cancelled", grow("grow", "world", 30, "wheat[age=6]", "wheat[age=7]", NORTH, 2));
        // At z 3 the piston is one block past the radius, so the wheat just grows.
        assertEquals("applied", grow("grow", "world", 33, "wheat[age=6]", "wheat[age=7]", NORTH, 3));
        // This piston at z 1 faces away from the plant. The facing piston behind it at z 2 still
        // triggers the harvest.
        run("setblock world 36 64 1 piston[facing=south]");
        assertEquals("cancelled", grow("grow", "world", 36, "wheat[age=6]", "wheat[age=7]", NORTH, 2));

        // Only plain, powered pistons now count, and only one block away.
        configure("pistons.mode", "NORMAL", "pistons.powered-only", true, "pistons.scan-radius", 1);
        // Power is set at z 2, the block behind where each piston will stand at z 1.
        run("power world 39 64 2 on", "power world 42 64 2 on");
        // In NORMAL mode a sticky piston does not harvest, even though it is powered.
        assertFalse(harvests("world", 39, "wheat[age=6]", "wheat[age=7]", "sticky_piston[facing=north]"));
        assertTrue(harvests("world", 42, "wheat[age=6]", "wheat[age=7]", NORTH), "a piston powered through a neighbour");
        // With the power gone, powered-only lets the same wheat grow.
        run("power world 42 64 2 off");
        assertPrinted(run("grow world 42 64 0 wheat[age=7]"), "applied");
    }

    @Test
    void inspectionReportsTheFirstPistonInFaceOrderWithItsOwnReason() {
        boot();
        configure("pistons.mode", "NORMAL");
        // The plant at x 0 has two valid pistons: one at z 1 facing north and one at x 1 facing
        // west. The plant at x 5 has a piston at z -1 facing away from it and a sticky piston at z
        // 1, which NORMAL mode rejects.
        run("join Steve", "op Steve", "setblock world 0 64 0 wheat", "setblock world 0 64 1 " + NORTH, "setblock world 1 64 0 piston[facing=west]",
                "setblock world 5 64 0 wheat", "setblock world 5 64 -1 piston[facing=north]", "setblock world 5 64 1 sticky_piston[facing=north]");
        List<String> valid = run("as Steve zalrinia inspect", "use Steve 0 64 0");
        // Of the two valid pistons, the report names the one at z 1, so that face is checked
        // before the one at x 1.
        assertPrinted(valid, "PISTON (world:0,64,1)");
        List<String> invalid = run("as Steve zalrinia inspect", "use Steve 5 64 0");
        // For the plant at x 5 the report names the piston at z -1 rather than the sticky one. It
        // gives that piston's own reason: it faces NORTH where it should face SOUTH.
        assertPrinted(invalid, "PISTON (world:5,64,-1)");
        assertPrinted(invalid, "NORTH, mas deveria apontar para SOUTH");
    }

    @Test
    void aCachedPistonRemovedBySetblockNoLongerHarvests() {
        boot();
        // The two waited ticks let the piston placed by setblock be seen before the first grow.
        run("setblock world 0 64 0 wheat[age=6]", "setblock world 0 64 1 " + NORTH, "wait 2");
        assertPrinted(run("grow world 0 64 0 wheat[age=7]"), "cancelled");
        // Replacing the piston with air through setblock, not a player break, must also drop it
        // from the cache, or the next grow would still be cancelled.
        run("setblock world 0 64 1 air", "wait 2");
        assertPrinted(run("grow world 0 64 0 wheat[age=7]"), "applied");
    }

    @Test
    void caveVinesGrowingWithoutBerriesJustGrow() {
        boot();
        // Vines that only age and carry no berries grow normally, and nothing drops.
        assertEquals("applied", grow("grow", "world", 0, "cave_vines[age=0,berries=false]", "cave_vines[age=1,berries=false]", NORTH, 1));
        assertPrinted(items("world"), "no items");
    }

    @Test
    void columnsAreMeasuredWithinTheScanLimitAndTheWorldHeight() {
        boot();
        configure("pistons.column-scan-limit", 2);
        // Two sugar cane columns, each six blocks tall, from y 64 to y 69 at x 0 and x 4.
        for (int x : new int[] {0, 4}) {
            for (int y = 64; y <= 69; y++) {
                run("setblock world " + x + " " + y + " 0 sugar_cane");
            }
        }
        // At x 0 the piston is beside the top block at y 69. At x 4 it is lower, beside y 66.
        run("setblock world 0 69 1 " + NORTH, "setblock world 4 66 1 " + NORTH);
        // With a limit of 2 the column is scanned from the new block at y 70 down to y 68, which
        // takes in the piston at y 69. Blocks y 68 to 70 fall as 3 sugar cane, and y 67 is kept,
        // reset to age 0.
        assertPrinted(run("grow world 0 70 0 sugar_cane"), "cancelled");
        assertEquals("sugar_cane[age=0]", block("world", 0, 67, 0));
        assertEquals("air", block("world", 0, 68, 0));
        // At x 4 the piston at y 66 lies below the scanned span, so the cane just grows and adds
        // nothing to the items.
        assertPrinted(run("grow world 4 70 0 sugar_cane"), "applied");
        assertEquals(List.of("item world 0 70 0 SUGAR_CANE 3"), items("world"));

        configure("pistons.column-scan-limit", 12);
        // A cactus on the world floor at y -64 and a bamboo reaching the top at y 319 each have a
        // piston beside their upper part.
        run("setblock world 8 -64 0 cactus", "setblock world 8 -63 0 cactus", "setblock world 8 -63 1 " + NORTH,
                "setblock world 12 317 0 bamboo", "setblock world 12 318 0 bamboo", "setblock world 12 319 1 " + NORTH);
        // Even with a limit of 12, the column stops at the floor and at the top. In each case the
        // lowest block stays, reset to age 0, and the other two units drop as 2 items.
        assertPrinted(run("grow world 8 -62 0 cactus"), "cancelled");
        assertPrinted(run("grow world 12 319 0 bamboo"), "cancelled");
        assertEquals("cactus[age=0]", block("world", 8, -64, 0));
        assertEquals("air", block("world", 8, -63, 0));
        assertEquals("bamboo[age=0]", block("world", 12, 317, 0));
        assertEquals("air", block("world", 12, 318, 0));
        List<String> items = items("world");
        assertPrinted(items, "item world 8 -62 0 CACTUS 2");
        assertPrinted(items, "item world 12 319 0 BAMBOO 2");
    }

    @Test
    void outOfRangeValuesAreClampedWithAWarningNamingThePath() {
        boot();
        // Every value here is outside its allowed range or malformed, except backups.keep and
        // max-harvests-per-tick.
        List<String> out = configure("pistons.scan-radius", 0, "pistons.column-scan-limit", 1000,
                "performance.max-harvests-per-tick", 100, "performance.load-protection.degraded-harvests-per-tick", 250,
                "performance.load-protection.minimum-tps", 30, "diagnostics.default-minutes", 60, "diagnostics.max-minutes", 30,
                "plants.settings.WHEAT.scan-radius", 99, "worlds.world.scan-radius", -3, "backups.keep", 100,
                "pistons.mode", "SIDEWAYS", "plants.settings.WHEAT.drops", List.of("DIAMOND:x"));
        // Each value is clamped to a bound. For example, radius 0 becomes 1 and 1000 becomes 384.
        // Degraded 250 becomes 100, the configured max per tick, and a max-minutes of 30 is raised
        // to the default-minutes of 60.
        for (String warning : List.of("pistons.scan-radius was outside the safe range; using 1.",
                "pistons.column-scan-limit was outside the safe range; using 384.",
                "performance.load-protection.degraded-harvests-per-tick was outside the safe range; using 100.",
                "performance.load-protection.minimum-tps was outside the safe range; using 20.0.",
                "diagnostics.max-minutes was outside the safe range; using 60.",
                "plants.settings.WHEAT.scan-radius was outside the safe range; using 16.",
                "worlds.world.scan-radius was outside the safe range; using 1.",
                "Invalid piston mode at pistons.mode: SIDEWAYS.",
                "Invalid drop definition at plants.settings.WHEAT.drops: DIAMOND:x")) {
            assertPrinted(out, "[WARNING] [ZalriNia] " + warning);
        }
        // Values inside their range are taken silently, so these paths never show up in a warning.
        assertNotPrinted(out, "backups.keep");
        assertNotPrinted(out, "performance.max-harvests-per-tick");
        // An unknown piston mode falls back to BOTH.
        assertPrinted(out, "Loaded piston mode BOTH");
        // A piston 16 blocks away still harvests the wheat. So the clamped WHEAT radius of 16
        // applies here, not the world radius of 1.
        assertEquals("cancelled", grow("grow", "world", 0, "wheat[age=6]", "wheat[age=7]", NORTH, 16));
    }

    @Test
    void worldSettingsWinOverTheirProfileAndProfilesOverTheGlobals() {
        boot();
        // Profile strict allows only powered sticky pistons within 3 blocks, and only for carrots.
        // The nether names it as "Strict" and the end as "strict", with the end overriding
        // powered-only and radius. The overworld names a profile that does not exist.
        configure("profiles.strict.piston-mode", "STICKY", "profiles.strict.powered-only", true,
                "profiles.strict.scan-radius", 3, "profiles.strict.plants", List.of("CARROTS"),
                "worlds.world_nether.profile", "Strict", "worlds.world_the_end.profile", "strict",
                "worlds.world_the_end.powered-only", false, "worlds.world_the_end.scan-radius", 1,
                "worlds.world.profile", "nosuch");
        String sticky = "sticky_piston[facing=north]";
        // Power is set behind the pistons used at nether x 0 (dz 3), x 3 and x 9.
        run("power world_nether 0 64 3 on", "power world_nether 3 64 1 on", "power world_nether 9 64 1 on");
        // The profile name matches regardless of case, so a powered sticky piston 3 blocks away
        // harvests.
        assertEquals("cancelled", grow("grow", "world_nether", 0, "carrots[age=6]", "carrots[age=7]", sticky, 3));
        assertFalse(harvests("world_nether", 3, "carrots[age=6]", "carrots[age=7]", NORTH), "profile mode");
        assertFalse(harvests("world_nether", 6, "carrots[age=6]", "carrots[age=7]", sticky), "profile powered-only");
        assertFalse(harvests("world_nether", 9, "wheat[age=6]", "wheat[age=7]", sticky), "profile plants");
        // The end's own powered-only false beats the profile, so an unpowered sticky piston
        // harvests.
        assertTrue(harvests("world_the_end", 0, "carrots[age=6]", "carrots[age=7]", sticky), "world powered-only");
        // The end's radius of 1 beats the profile's 3, so a piston 3 blocks away no longer reaches
        // the plant.
        assertEquals("applied", grow("grow", "world_the_end", 3, "carrots[age=6]", "carrots[age=7]", sticky, 3), "world radius");
        // An unknown profile leaves the global settings, under which a plain piston harvests
        // wheat.
        assertTrue(harvests("world", 0, "wheat[age=6]", "wheat[age=7]", NORTH), "unknown profile");

        // An empty world plant list disables all plants in that world. An empty profile list
        // instead lifts the profile's plant limit, as the next two checks show.
        configure("worlds.world.plants", List.of(), "profiles.strict.plants", List.of());
        assertFalse(harvests("world", 3, "wheat[age=6]", "wheat[age=7]", NORTH), "empty world list");
        assertTrue(harvests("world_nether", 9, "wheat[age=6]", "wheat[age=7]", sticky), "empty profile list");
    }
}
