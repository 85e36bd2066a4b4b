/*
 * Checks what decides a harvest and how harvests are paced: per-plant drops and radius, disabled
 * worlds, world overrides over a profile, and ripe plants found after a restart or a chunk load.
 * It also covers the per-tick harvest limit with its degraded limit under lag, drops grouped per
 * chunk and material, and a piston cache that follows placed, broken, set, powered and unloaded
 * pistons. Each test drives the server through console lines and reads results, block states, item
 * lists and status output.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;

import org.junit.jupiter.api.Test;

class HarvestSettingsJobsTest extends HarvestTestBase {

    @Test
    void plantSettingsDisabledWorldsAndWorldOverridesDecideTheHarvest() {
        boot();
        // Wheat drops become 2 diamonds, and carrots reach 3 blocks. The end uses profile farm but
        // overrides its mode to STICKY and its plants to WHEAT, while the nether is disabled.
        configure("plants.settings.WHEAT.drops", List.of("DIAMOND:2"), "plants.settings.CARROTS.scan-radius", 3,
                "profiles.farm.piston-mode", "NORMAL", "profiles.farm.plants", List.of("CARROTS"),
                "worlds.world_the_end.profile", "farm", "worlds.world_the_end.piston-mode", "STICKY",
                "worlds.world_the_end.plants", List.of("WHEAT"), "worlds.world_nether.enabled", false);
        assertTrue(harvests("world", 0, "wheat[age=6]", "wheat[age=7]", NORTH));
        List<String> items = items("world");
        assertPrinted(items, "item world 0 64 0 DIAMOND 2");
        // The configured drop list replaces the normal wheat drops, leaving exactly one item line.
        assertEquals(1, items.size(), items::toString);
        // The carrot radius of 3 reaches the piston at z 3.
        assertEquals("cancelled", grow("grow", "world", 20, "carrots[age=6]", "carrots[age=7]", NORTH, 3));
        // Potatoes have no own radius, so the same piston at z 3 is out of reach and they grow.
        assertEquals("applied", grow("grow", "world", 24, "potatoes[age=6]", "potatoes[age=7]", NORTH, 3));

        assertFalse(harvests("world_nether", 0, "wheat[age=6]", "wheat[age=7]", NORTH));
        assertTrue(harvests("world_the_end", 0, "wheat[age=6]", "wheat[age=7]", "sticky_piston[facing=north]"));
        // The end's STICKY override rejects a plain piston, even though the profile says NORMAL.
        assertFalse(harvests("world_the_end", 3, "wheat[age=6]", "wheat[age=7]", NORTH));
        // Carrots come from the profile's list, which the end's own WHEAT list replaces.
        assertFalse(harvests("world_the_end", 6, "carrots[age=6]", "carrots[age=7]", "sticky_piston[facing=north]"));
    }

    @Test
    void maturePlantsFromTheSavedWorldAndFromLoadedChunksAreHarvestedWithoutGrowth() {
        boot();
        // Ripe wheat is saved with the world before the restart, so no grow event ever fires for
        // it.
        run("setblock world 0 64 0 wheat[age=7]", "setblock world 0 64 1 " + NORTH, "stop");
        boot();
        // After the restart, the ripe wheat found on boot is harvested within these ticks.
        run("wait 40");
        assertEquals("wheat[age=0]", block("world", 0, 64, 0));
        // All three plants lie inside chunk 6 6, x 96 to 111, which is then loaded.
        run("setblock world 100 64 100 carrots[age=7]", "setblock world 100 64 101 " + NORTH,
                "setblock world 103 64 100 torchflower_crop[age=0]", "setblock world 103 64 101 " + NORTH,
                "setblock world 106 64 100 pitcher_crop[age=0]", "setblock world 106 64 101 " + NORTH,
                "chunk world 6 6 load", "wait 20");
        assertEquals("carrots[age=0]", block("world", 100, 64, 100));
        // young torchflower and pitcher crops are not ripe yet
        assertEquals("torchflower_crop[age=0]", block("world", 103, 64, 100));
        // The pitcher crop keeps its lower half at age 0, so it was left alone like the
        // torchflower.
        assertEquals("pitcher_crop[age=0,half=lower]", block("world", 106, 64, 100));
        List<String> items = items("world");
        assertPrinted(items, "item world 0 64 0 WHEAT 1");
        assertPrinted(items, "item world 100 64 100 CARROT");
        assertNotPrinted(items, "TORCHFLOWER");
        assertNotPrinted(items, "PITCHER");
    }

    @Test
    void harvestsBeyondTheTickLimitJustGrowAndLoadBringsTheDegradedLimit() {
        boot();
        configure("performance.max-harvests-per-tick", 1);
        run("setblock world 0 64 0 wheat[age=6]", "setblock world 0 64 1 " + NORTH,
                "setblock world 3 64 0 wheat[age=6]", "setblock world 3 64 1 " + NORTH);
        // Both grows fall in one tick. With a limit of 1 the first is harvested and the second
        // just grows to age 7.
        List<String> out = inOneTick("grow world 0 64 0 wheat[age=7]", "grow world 3 64 0 wheat[age=7]");
        assertPrinted(out, "grow world 0 64 0 cancelled");
        assertPrinted(out, "grow world 3 64 0 applied");
        assertEquals("wheat[age=7]", block("world", 3, 64, 0));

        // The normal limit is now high, so only the degraded limit of 1 can stop the second
        // harvest.
        configure("performance.max-harvests-per-tick", 250, "performance.load-protection.degraded-harvests-per-tick", 1);
        // Simulated lag over 30 ticks puts the plugin into DEGRADED before the lag is cleared.
        assertPrinted(run("lag 100", "wait 30", "zalrinia status", "lag 0"), "DEGRADED");
        run("setblock world 6 64 0 wheat[age=6]", "setblock world 6 64 1 " + NORTH,
                "setblock world 9 64 0 wheat[age=6]", "setblock world 9 64 1 " + NORTH);
        // The degraded limit still holds for this tick, so again only the first of the two grows
        // is harvested.
        out = inOneTick("grow world 6 64 0 wheat[age=7]", "grow world 9 64 0 wheat[age=7]");
        assertPrinted(out, "grow world 6 64 0 cancelled");
        assertPrinted(out, "grow world 9 64 0 applied");
    }

    @Test
    void dropsOfOneChunkFallAsOneGroupPerMaterialAtMostTheLimitPerTick() {
        boot();
        // One drop entity may fall per tick, and each wheat harvest drops one diamond.
        configure("drops.max-entities-per-tick", 1, "plants.settings.WHEAT.drops", List.of("DIAMOND:1"));
        // Plants at x 0 and 3 share chunk 0, and the plant at x 20 lies in chunk 1.
        for (int x : new int[] {0, 3, 20}) {
            run("setblock world " + x + " 64 0 wheat[age=6]", "setblock world " + x + " 64 1 " + NORTH);
        }
        List<String> seen = new CopyOnWriteArrayList<>();
        // The grows and the two scheduled item snapshots are all set up within one server tick.
        server.call(() -> {
            server.run("grow world 0 64 0 wheat[age=7]", "grow world 3 64 0 wheat[age=7]", "grow world 20 64 0 wheat[age=7]");
            // After the first flush tick, then after the second one.
            for (long delay : new long[] {1, 3}) {
                Bukkit.getScheduler().runTaskLater(plugin(), () -> seen.addAll(server.run("items world")), delay);
            }
            return null;
        });
        run("wait 5");
        // The first flush drops chunk 0's two diamonds as one group at the first plant. The chunk
        // 1 group waits for a later tick because of the limit of 1.
        assertEquals(List.of("item world 0 64 0 DIAMOND 2", "item world 20 64 0 DIAMOND 1"), seen);
    }

    @Test
    void pistonCacheSeesPlacedBrokenSetPoweredAndUnloadedPistonsAtOnce() {
        boot();
        // One grow after the piston is seen leaves one lookup and one facing in the cache.
        run("setblock world_nether 0 64 0 wheat[age=6]", "setblock world_nether 0 64 1 " + NORTH, "wait 2",
                "grow world_nether 0 64 0 wheat[age=7]");
        assertPrinted(run("zalrinia status"), "lookups=1, facings=1");
        // Unloading the world clears its cache entries.
        run("unload world_nether");
        assertPrinted(run("zalrinia status"), "lookups=0, facings=0");

        run("join Steve");
        // A grow with no piston beside it gives the cache an entry for this plant, which the
        // placement below must replace.
        assertFalse(harvests("world", 0, "wheat[age=6]", "wheat[age=7]", "air"));
        // A player's placement is seen at once, with no wait before the next grow.
        run("place Steve 0 64 1 " + NORTH);
        assertPrinted(run("grow world 0 64 0 wheat[age=7]"), "cancelled");
        run("break Steve 0 64 1");
        assertPrinted(run("grow world 0 64 0 wheat[age=7]"), "applied");
        // A piston set by setblock needs one tick before the cache sees it.
        run("setblock world 0 64 1 " + NORTH, "wait 1");
        assertPrinted(run("grow world 0 64 0 wheat[age=7]"), "cancelled");

        configure("pistons.powered-only", true);
        run("setblock world 3 64 0 wheat[age=6]", "setblock world 3 64 1 " + NORTH, "wait 1");
        assertPrinted(run("grow world 3 64 0 wheat[age=7]"), "applied");
        // Powering the piston is seen after one tick, turning the plain growth into a harvest.
        run("power world 3 64 1 on", "wait 1");
        assertPrinted(run("grow world 3 64 0 wheat[age=7]"), "cancelled");
    }
}
