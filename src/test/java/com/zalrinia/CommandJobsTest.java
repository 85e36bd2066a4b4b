/*
 * Runs the admin command end to end on a test server provided by ServerTestBase. Each test boots
 * the plugin, issues console or player commands through run, and checks the printed lines or the
 * files on disk. Together the tests cover reload diffs and config backups, validate, temporary
 * diagnostics, saved statistics, the status screen, help, permissions and tab completion. Two
 * helpers are shared: one sets up a wheat harvest beside a piston at a chosen x, and one counts
 * the files in the backups folder.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CommandJobsTest extends ServerTestBase {

    /**
     * Places wheat at age 6 with a north-facing piston at z=1, grows it to age 7 and then waits.
     * The returned output lets a test look for diagnostic lines or for the cancelled growth that
     * marks a harvest.
     */
    private List<String> harvestWheat(int x) {
        return run("setblock world " + x + " 64 0 wheat[age=6]", "setblock world " + x + " 64 1 piston[facing=north]",
                "grow world " + x + " 64 0 wheat[age=7]", "wait 2");
    }

    /**
     * Returns 0 when the backups folder does not exist yet, because Files.list would throw on a
     * missing directory.
     */
    private long backups() throws Exception {
        Path dir = folder.resolve("plugins/ZalriNia/backups");
        if (!Files.isDirectory(dir)) {
            return 0;
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.count();
        }
    }

    @Test
    void reloadBacksUpThenListsEachChangedPathOrSaysNothingChanged() throws Exception {
        boot();
        Path config = folder.resolve("plugins/ZalriNia/config.yml");
        // Two settings are changed on disk, so the reload below must report exactly two changes
        // and apply the new mode.
        Files.writeString(config, Files.readString(config).replace("mode: BOTH", "mode: STICKY")
                .replace("scan-radius: 1", "scan-radius: 2"));
        List<String> out = run("zalrinia reload");
        assertPrinted(out, "Configuration reloaded; 2 change(s):");
        assertPrinted(out, "- pistons.mode: BOTH -> STICKY");
        assertPrinted(out, "- pistons.scan-radius: 1 -> 2");
        assertEquals(1, backups());
        assertEquals("STICKY", server.call(() -> plugin().getPluginConfig().getPistonMode().name()));
        // A second reload with the file unchanged must report nothing changed and print no
        // old-to-new arrows.
        out = run("zalrinia reload");
        assertPrinted(out, "Configuration reloaded; nothing changed.");
        assertNotPrinted(out, " -> ");
    }

    @Test
    void validatePrintsTheSingleInfoLineForTheDefaultConfig() {
        boot();
        // The default config must yield the single INFO line and nothing else.
        assertEquals(List.of("[INFO] config.yml: Nenhum problema encontrado."), run("zalrinia validate"));
    }

    @Test
    void diagnosticsLogDebugLinesUntilTurnedOffAndRefuseBadNumbers() {
        boot();
        // "abc" parses to 0 and 0 is below 1, so both of these print the usage line.
        assertPrinted(run("zalrinia diagnostics abc"), "Usage: /zalrinia diagnostics [minutes|off]");
        assertPrinted(run("zalrinia diagnostics 0"), "Usage: /zalrinia diagnostics [minutes|off]");
        assertPrinted(run("zalrinia diagnostics"), "Temporary diagnostics enabled for 5 minute(s).");
        // 999 is reported as 30 minutes, so the requested length is capped at 30.
        assertPrinted(run("zalrinia diagnostics 999"), "Temporary diagnostics enabled for 30 minute(s).");
        List<String> out = run("zalrinia diagnostics 2");
        assertPrinted(out, "Temporary diagnostics enabled for 2 minute(s).");
        assertPrinted(out, "Temporary diagnostics on until ");
        // With diagnostics on, one harvest logs both the piston-detection line and the drops line.
        out = harvestWheat(0);
        assertPrinted(out, "[INFO] [ZalriNia] [diagnostic/piston-detection] Valid piston PISTON at world:0,64,1");
        assertPrinted(out, "[INFO] [ZalriNia] [diagnostic/drops] Dropping grouped ");
        assertPrinted(run("zalrinia diagnostics off"), "Temporary diagnostics off.");
        // At x=4 the growth is still cancelled as a harvest, but no diagnostic line appears once
        // diagnostics are off.
        out = harvestWheat(4);
        assertPrinted(out, "grow world 4 64 0 cancelled");
        assertNotPrinted(out, "[diagnostic/");
    }

    @Test
    void statsShowTotalsAndWorldBreakdownAndSurviveARestart() {
        boot();
        // Two wheat harvests in "world" give 2 harvests and 2 plant units.
        harvestWheat(0);
        harvestWheat(4);
        List<String> out = run("zalrinia stats world");
        assertPrinted(out, "Harvests: 2 | Plant units: 2");
        assertPrinted(out, "Harvests in world:");
        assertPrinted(out, "- WHEAT: 2");
        // The console names no world here, so the output is exactly the totals line.
        assertEquals(List.of("[LF-Pistons] Harvests: 2 | Plant units: 2"), run("zalrinia stats"));
        // Stopping and booting again shows that the counts are saved and loaded back.
        run("stop");
        boot();
        out = run("zalrinia stats world");
        assertPrinted(out, "Harvests: 2 | Plant units: 2");
        assertPrinted(out, "- WHEAT: 2");
    }

    @Test
    void statusShowsStateCachesDropsRecoveryDiagnosticsWorldsAndProfiles() {
        boot();
        // Disabling world_nether and adding the farm profile makes each of them appear in the
        // configured lists on the status screen.
        configure("worlds.world_nether.enabled", false, "profiles.farm.piston-mode", "STICKY");
        List<String> out = run("zalrinia diagnostics 5", "setblock world 0 64 0 wheat[age=6]",
                "setblock world 0 64 1 piston[facing=north]", "grow world 0 64 0 wheat[age=7]", "zalrinia status");
        assertPrinted(out, "Estado: NORMAL | TPS: ");
        assertPrinted(out, " | MSPT: ");
        assertPrinted(out, "Colheitas neste tick: 1");
        // After one wheat harvest the lookup and facing caches hold one entry each, and the column
        // cache stays empty.
        assertPrinted(out, "Cache: lookups=1, facings=1, columns=0");
        assertPrinted(out, "Drops pendentes: ");
        assertNotPrinted(out, "Drops pendentes: 0 grupos");
        assertPrinted(out, "Recuperação: 0 chunks, 0 plantas na fila");
        // Five minutes of diagnostics leaves 290 to 299 seconds when status runs, which the regex
        // matches.
        assertTrue(out.stream().anyMatch(line -> line.matches("Diagnóstico: 29\\ds restantes")), out::toString);
        assertPrinted(out, "Modo global: BOTH");
        assertPrinted(out, "Mundos: [world_nether] | Perfis: [farm]");
        // After the wait the pending drops have been spawned, so both pending counts read zero.
        out = run("wait 2", "zalrinia status");
        assertPrinted(out, "Drops pendentes: 0 grupos, 0 itens");
    }

    @Test
    void backupsKeepAtMostTheConfiguredNumberAcrossMenuChatAndReload() throws Exception {
        boot();
        // The backups limit is 2, and one backup already exists after boot.
        configure("backups.keep", 2);
        assertEquals(1, backups());
        // Clicking slot 51 in the menu writes a second backup.
        run("join Steve", "op Steve", "as Steve zalrinia menu", "click Steve 51");
        assertEquals(2, backups());
        // More menu clicks, chat input and a reload would add further backups. The count stays at
        // the limit of 2, and the newest file, from the reload, is kept.
        run("click Steve 25", "click Steve 11", "click Steve 49", "hold Steve wheat_seeds", "chat Steve done",
                "wait 2", "zalrinia reload");
        assertEquals(2, backups());
        try (Stream<Path> files = Files.list(folder.resolve("plugins/ZalriNia/backups"))) {
            assertTrue(files.anyMatch(file -> file.getFileName().toString().endsWith("-reload.yml")));
        }
    }

    @Test
    void helpListsCommandsTabCompletesAndNonAdminsAreRefused() {
        boot();
        List<String> out = run("zalrinia");
        // No argument and "help" must print the same lines.
        assertEquals(out, run("zalrinia help"));
        assertEquals("LF-Pistons - commands", out.get(0));
        assertPrinted(out, "/zalrinia status - runtime status");
        // The help output is a heading plus seven lines.
        assertEquals(8, out.size(), out::toString);
        // Both subcommands starting with "st" complete, in list order, while the second argument
        // gets no completions.
        assertEquals(List.of("stats status"), run("complete console zalrinia st"));
        assertEquals(List.of("no completions"), run("complete console zalrinia stats s"));
        run("join Alex");
        // A non-admin is refused even for help and is offered no completions.
        assertEquals(List.of("[Alex] [LF-Pistons] You do not have permission to do that."), run("as Alex zalrinia help"));
        assertEquals(List.of("no completions"), run("complete Alex zalrinia s"));
    }

    @Test
    void reloadReportsAddedAndRemovedPathsAndBacksUpUnderTheSettingItReplaces() throws Exception {
        boot();
        Path config = folder.resolve("plugins/ZalriNia/config.yml");
        String original = Files.readString(config);
        // Adds a world key and turns backups off in the same edit.
        Files.writeString(config, original.replace("worlds: {}", "worlds:\n  world_nether:\n    enabled: false")
                .replace("backups:\n  enabled: true", "backups:\n  enabled: false"));
        List<String> out = run("zalrinia reload");
        // A new path is reported as "adicionado" with its value, and a removed path is reported as
        // "removido" with its old value.
        assertPrinted(out, "- worlds.world_nether.enabled: adicionado = false");
        assertPrinted(out, "- backups.enabled: true -> false");
        // That reload made a backup because backups were still on before it ran. The next reload,
        // made while they are off, adds none.
        assertEquals(1, backups());
        Files.writeString(config, original);
        out = run("zalrinia reload");
        assertPrinted(out, "- worlds.world_nether.enabled: removido (era false)");
        assertEquals(1, backups());
    }

    @Test
    void savedStatsSkipUnknownPlantsAndNegativeCountsAndStopCountingWhenDisabled() throws Exception {
        // The stats file is written before boot and holds an unknown material and a negative
        // count, which must be skipped when it is loaded.
        Path data = Files.createDirectories(folder.resolve("plugins/ZalriNia"));
        Files.writeString(data.resolve("stats.yml"), "plant-units: 1\nworlds:\n  world:\n    WHEAT: 3\n    NOT_REAL: 5\n"
                + "  world_nether:\n    NETHER_WART: -4\n");
        boot();
        List<String> out = run("zalrinia stats world");
        // Only WHEAT's count of 3 is taken; NOT_REAL and the negative NETHER_WART entry leave no
        // trace.
        assertPrinted(out, "Harvests: 3 | Plant units: 3");
        assertPrinted(out, "- WHEAT: 3");
        assertNotPrinted(out, "NOT_REAL");
        // With statistics off, a further harvest leaves the totals unchanged.
        configure("statistics.enabled", false);
        harvestWheat(0);
        assertPrinted(run("zalrinia stats"), "Harvests: 3 | Plant units: 3");
    }
}
