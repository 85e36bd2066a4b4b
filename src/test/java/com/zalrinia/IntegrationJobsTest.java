/*
 * Checks the public API and the integrations. Harvest pre and post events can cancel a harvest or
 * replace its drops, alongside inspection and counters, protection hooks, WorldGuard regions and
 * GriefPrevention claims, PlaceholderAPI values, per-player languages, and a one-time migration of
 * an old config file. Tests boot the server, optionally with named plugins present, and use
 * server.call for API work on the server thread. They then check printed lines, the block state
 * left after growth, items and file contents.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrinia.api.PistonInspection;
import com.zalrinia.api.ZalriNiaApi;
import com.zalrinia.api.event.HarvestPostEvent;
import com.zalrinia.api.event.HarvestPreEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class IntegrationJobsTest extends ServerTestBase {

    /** Ripe wheat grows at x 64 0 beside a piston facing it; returns the output incl. the block after. */
    List<String> growWheat(int x) {
        // The last line of the output is the block state: "wheat[age=0]" after a harvest,
        // "wheat[age=7]" when the plant just grew.
        return run("setblock world " + x + " 64 0 wheat[age=6]", "setblock world " + x + " 64 1 piston[facing=north]",
                "grow world " + x + " 64 0 wheat[age=7]", "block world " + x + " 64 0");
    }

    /**
     * A listener whose cancel flag decides every pre event. Each pre event gets its drops replaced
     * by one diamond, and each post event adds one summary line.
     */
    static class HarvestWatcher implements Listener {
        /**
         * Set by the test thread and read on the server thread.
         */
        volatile boolean cancel;
        /**
         * Written from the server thread and read by the test thread.
         */
        final List<String> post = new CopyOnWriteArrayList<>();

        @EventHandler
        public void pre(HarvestPreEvent event) {
            event.setCancelled(cancel);
            event.setDrops(List.of(new ItemStack(Material.DIAMOND)));
        }

        @EventHandler
        public void post(HarvestPostEvent event) {
            // Records the plant, units, the first drop's type and amount, and the drop count, for
            // example "WHEAT 1 DIAMOND x1 of 1".
            post.add(event.getPlantType() + " " + event.getHarvestedUnits() + " " + event.getDrops().get(0).getType()
                    + " x" + event.getDrops().get(0).getAmount() + " of " + event.getDrops().size());
        }
    }

    @Test
    void apiAnswersAndHarvestEventsCancelAndReplaceDrops() {
        boot();
        HarvestWatcher watcher = new HarvestWatcher();
        watcher.cancel = true;
        // The listener is registered and the API service loaded on the server thread.
        ZalriNiaApi api = server.call(() -> {
            Bukkit.getPluginManager().registerEvents(watcher, plugin());
            return Bukkit.getServicesManager().load(ZalriNiaApi.class);
        });
        List<String> out = growWheat(0);
        // A cancelled pre event stops the harvest, so the growth applies, nothing drops and no
        // post event fires.
        assertPrinted(out, "grow world 0 64 0 applied");
        assertPrinted(out, "wheat[age=7]");
        assertPrinted(run("wait 2", "items world"), "no items");
        assertTrue(watcher.post.isEmpty());

        PistonInspection inspection = server.call(() -> {
            var world = Bukkit.getWorld("world");
            assertTrue(api.isPlantEnabled(world.getBlockAt(0, 64, 0)));
            // The piston block beside the wheat is not an enabled plant.
            assertFalse(api.isPlantEnabled(world.getBlockAt(0, 64, 1)));
            return api.inspect(world.getBlockAt(0, 64, 0));
        });
        assertTrue(inspection.valid());
        assertEquals(Material.PISTON, inspection.pistonType());
        assertEquals(1, inspection.pistonLocation().getBlockZ());
        // The cancelled attempt is not counted as a harvest.
        assertEquals(0, api.getTotalHarvests());

        watcher.cancel = false;
        out = growWheat(0);
        assertPrinted(out, "grow world 0 64 0 cancelled");
        assertPrinted(out, "wheat[age=0]");
        out = run("wait 2", "items world");
        // The single drop is the diamond set by the pre event, not the wheat's usual drops.
        assertEquals(List.of("item world 0 64 0 DIAMOND 1"), out);
        assertEquals(List.of("WHEAT 1 DIAMOND x1 of 1"), watcher.post);
        assertEquals(1, api.getTotalHarvests());
        assertEquals(1, api.getWorldHarvests("world"));
        assertEquals(0, api.getWorldHarvests("world_nether"));
        assertEquals(1, api.getPlantHarvests(Material.WHEAT));
        assertEquals(0, api.getPlantHarvests(Material.CARROTS));
    }

    @Test
    void protectionHookRegionsAndClaimsDenyTheHarvestOnlyWhenSet() {
        boot("WorldGuard", "GriefPrevention");
        ZalriNiaApi api = server.call(() -> Bukkit.getServicesManager().load(ZalriNiaApi.class));
        server.call(() -> {
            // The hook returns false for blocks at x 0, which denies the harvest there, and true
            // elsewhere.
            api.registerProtectionHook("guard", block -> block.getX() != 0);
            return null;
        });
        assertPrinted(growWheat(0), "wheat[age=7]");
        assertPrinted(growWheat(3), "wheat[age=0]");
        server.call(() -> {
            api.unregisterProtectionHook("guard");
            return null;
        });
        assertPrinted(growWheat(0), "wheat[age=0]");

        // The region spans x -1 to 1 around the plant at x 0, and the claim spans x 9 to 11 around
        // the plant at x 10.
        run("region world -1 60 -1 1 70 1", "claim world 9 -1 11 1");
        configure("integrations.worldguard.deny-in-regions", true, "integrations.griefprevention.deny-in-claims", true);
        assertPrinted(growWheat(0), "wheat[age=7]");
        assertPrinted(growWheat(10), "wheat[age=7]");
        // The plant at x 5 is outside both areas, so it is harvested.
        assertPrinted(growWheat(5), "wheat[age=0]");
        // With both deny options off, plants inside the region and the claim are harvested again.
        configure("integrations.worldguard.deny-in-regions", false, "integrations.griefprevention.deny-in-claims", false);
        assertPrinted(growWheat(0), "wheat[age=0]");
        assertPrinted(growWheat(10), "wheat[age=0]");
    }

    @Test
    void denyOptionsAreIgnoredWhenTheIntegrationIsOffOrItsPluginAbsent() {
        boot("WorldGuard");
        // The region and the claim both cover the plant at x 0, but GriefPrevention is not among
        // the booted plugins.
        run("region world -1 60 -1 1 70 1", "claim world -1 -1 1 1");
        configure("integrations.worldguard.deny-in-regions", true, "integrations.worldguard.enabled", false,
                "integrations.griefprevention.deny-in-claims", true);
        // WorldGuard is disabled and GriefPrevention absent, so neither deny option blocks the
        // harvest.
        assertPrinted(growWheat(0), "wheat[age=0]");
        configure("integrations.worldguard.enabled", true);
        // Enabling WorldGuard makes its region deny the harvest.
        assertPrinted(growWheat(0), "wheat[age=7]");
    }

    @Test
    void everyPlaceholderIsFilled() {
        boot("PlaceholderAPI");
        growWheat(0);
        // a second growth without block changes keeps the piston lookup cached
        List<String> out = run("wait 2", "grow world 0 64 0 wheat[age=7]", "wait 2", "join Steve", "papi Steve total=%zalrinia_harvests_total% world=%zalrinia_harvests_world%"
                + " plant=%zalrinia_harvests_plant_WHEAT% named=%zalrinia_harvests_world_world% nether=%zalrinia_harvests_world_world_nether%"
                + " plants=%zalrinia_plants_world% units=%zalrinia_plant_units_total% state=%zalrinia_state% mode=%zalrinia_mode%"
                + " cache=%zalrinia_cache_size% pending=%zalrinia_pending_drop_groups% diag=%zalrinia_diagnostics% bad=%zalrinia_nope%");
        String line = out.get(out.size() - 1);
        // The two grows count as 2 harvests, the cache must be non-empty, and no drop groups are
        // pending. An unknown placeholder is left as written.
        assertTrue(line.matches("total=2 world=2 plant=2 named=2 nether=0 plants=17 units=2 state=(NORMAL|DEGRADED) mode=BOTH"
                + " cache=[1-9]\\d* pending=0 diag=OFF bad=%zalrinia_nope%"), line);
        // Turning diagnostics on for 5 minutes flips the placeholder to ON.
        out = run("zalrinia diagnostics 5", "papi Steve %zalrinia_diagnostics%");
        assertEquals("ON", out.get(out.size() - 1));
    }

    @Test
    void playersGetTheirLanguageConsoleTheConfiguredOneAndKeysMissingOnDiskTheBundledText() throws Exception {
        boot();
        // German is not one of the bundled languages, so Hans gets English.
        run("join Ana pt_BR", "join Jean fr_FR", "join Jose es_ES", "join Sam en_US", "join Hans de_DE");
        List<String> out = run("as Ana zalrinia", "as Jean zalrinia", "as Jose zalrinia", "as Sam zalrinia", "as Hans zalrinia");
        assertEquals(List.of("[Ana] [LF-Pistons] Você não tem permissão para isso.",
                "[Jean] [LF-Pistons] Vous n'avez pas la permission.",
                "[Jose] [LF-Pistons] No tienes permiso para hacer eso.",
                "[Sam] [LF-Pistons] You do not have permission to do that.",
                "[Hans] [LF-Pistons] You do not have permission to do that."), out);

        // Setting the language to fr makes the reload message itself French.
        assertPrinted(configure("language", "fr"), "[LF-Pistons] Configuration rechargée ; rien n'a changé.");
        Path fr = folder.resolve("plugins/ZalriNia/lang/fr.yml");
        // Removes the reload-no-changes line from the French file on disk.
        Files.write(fr, Files.readAllLines(fr).stream().filter(l -> !l.startsWith("reload-no-changes:")).toList());
        // a key missing from the disk file is still French, from the bundled file
        assertPrinted(run("zalrinia reload"), "[LF-Pistons] Configuration rechargée ; rien n'a changé.");
    }

    @Test
    void configWithoutVersionIsMigratedOnceAndVersionTwoIsLeftAlone() throws Exception {
        Path config = folder.resolve("plugins/ZalriNia/config.yml");
        Files.createDirectories(config.getParent());
        // Both deny options are true in the unversioned file.
        String deny = "integrations:\n  worldguard:\n    deny-in-regions: true\n  griefprevention:\n    deny-in-claims: true\n";
        Files.writeString(config, "language: en\n" + deny);
        PrintStream console = System.out;
        // Boot output goes to a buffer so the migration warning can be counted, and the finally
        // block always restores System.out.
        ByteArrayOutputStream boot = new ByteArrayOutputStream();
        System.setOut(new PrintStream(boot, true, StandardCharsets.UTF_8));
        try {
            boot();
        } finally {
            System.setOut(console);
        }
        // The migration warning appears exactly once during the boot.
        assertEquals(1, boot.toString(StandardCharsets.UTF_8).lines()
                .filter(l -> l.startsWith("[WARNING] [ZalriNia] Migrated protection integration defaults")).count());
        String saved = Files.readString(config);
        // The saved file gains config-version 2, and both deny options are rewritten to false.
        assertTrue(saved.contains("config-version: 2") && saved.contains("deny-in-regions: false")
                && saved.contains("deny-in-claims: false"), saved);
        assertFalse(server.call(() -> plugin().getPluginConfig().denyInWorldGuardRegions()));

        // A file already at version 2 with both deny options true is neither migrated nor
        // rewritten on reload.
        Files.writeString(config, "config-version: 2\n" + deny);
        assertNotPrinted(run("zalrinia reload"), "Migrated");
        assertEquals("config-version: 2\n" + deny, Files.readString(config));
        assertTrue(server.call(() -> plugin().getPluginConfig().denyInWorldGuardRegions()
                && plugin().getPluginConfig().denyInGriefPreventionClaims()));
    }
}
