/*
 * Drives the plugin's admin menu, inspect tool and history log through script lines run on a
 * booted server, and checks the printed output, the rendered inventory and the files written under
 * plugins/ZalriNia. Each test starts with admin(). The server, the menu session and the files
 * persist across later run calls within one test, so each block of lines depends on the state the
 * earlier blocks left. Menu actions are clicks on fixed slots, prompt answers are chat lines
 * followed by wait 2, and inventory Steve prints the view so that its title, slots and lore can be
 * matched.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class MenuJobsTest extends ServerTestBase {

    /**
     * Steve sends the menu command before he is made an operator, so the returned output holds a
     * refusal that callers can assert on; every later line runs with op.
     */
    private List<String> admin() {
        boot();
        return run("join Steve", "as Steve zalrinia menu", "op Steve");
    }

    private String config() throws Exception {
        // Reads config.yml from disk on each call, so an assert sees what the plugin saved after
        // the last click.
        return Files.readString(folder.resolve("plugins/ZalriNia/config.yml"));
    }

    @Test
    void menuBrowsesFiltersSearchesAddsRemovesCyclesModeAndAddsHeldItem() throws Exception {
        // The refusal comes from the menu command inside admin(), sent while Steve was not yet an
        // operator.
        assertPrinted(admin(), "[Steve] [LF-Pistons] You do not have permission to do that.");
        List<String> out = run("as Steve zalrinia menu", "inventory Steve");
        assertPrinted(out, "title: LF Pistons - ALL [1/1]");
        assertPrinted(out, "slot 9: AMETHYST_CLUSTER x1 name=AMETHYST_CLUSTER");
        // With no search filter, all 17 active plants fit on one page, and WHEAT shows in slot 25
        // with wheat seeds as its icon.
        assertPrinted(out, "slot 25: WHEAT_SEEDS x1 name=WHEAT lore=Categoria: CROPS | Estado global: ATIVA");
        assertPrinted(out, "Ativas: 17 | Exibidas: 17");

        // Clicks in the menu are cancelled so no item moves; slot 3 narrows the list to COLUMNS,
        // which puts SUGAR_CANE at slot 12 and leaves slot 13 empty.
        out = run("click Steve 3", "inventory Steve");
        assertPrinted(out, "click cancelled");
        assertPrinted(out, "title: LF Pistons - COLUMNS [1/1]");
        assertPrinted(out, "slot 12: SUGAR_CANE");
        assertNotPrinted(out, "slot 13:");

        // The search prompt consumes the chat line, so it is never broadcast; wait 2 runs before
        // the dump so that the answer has been applied.
        out = run("click Steve 1", "click Steve 0", "chat Steve cact", "wait 2", "inventory Steve");
        assertNotPrinted(out, "<Steve> cact");
        assertPrinted(out, "slot 9: CACTUS");
        assertNotPrinted(out, "slot 10:");
        // Answering cancel keeps the earlier filter cact, while clear removes it and brings WHEAT
        // back to slot 25.
        assertPrinted(run("click Steve 0", "chat Steve cancel", "wait 2", "inventory Steve"), "Filtro atual: cact");
        out = run("click Steve 0", "chat Steve clear", "wait 2", "inventory Steve");
        assertPrinted(out, "Filtro atual: nenhum");
        assertPrinted(out, "slot 25: WHEAT_SEEDS");

        // Clicking an active plant opens a confirmation and slot 11 confirms; WHEAT stays listed
        // as INATIVA and its entry leaves config.yml, and one more click adds it back with no
        // confirmation.
        out = run("click Steve 25", "inventory Steve", "click Steve 11", "inventory Steve");
        assertPrinted(out, "title: Confirmar remoção: WHEAT");
        assertPrinted(out, "[Steve] [LF-Pistons] Plant WHEAT removed.");
        assertPrinted(out, "slot 25: WHEAT_SEEDS x1 name=WHEAT lore=Categoria: CROPS | Estado global: INATIVA");
        assertFalse(config().contains("- WHEAT"));
        assertPrinted(run("click Steve 25"), "Plant WHEAT added.");
        assertTrue(config().contains("- WHEAT"));

        // The mode starts at BOTH (see the history test), so one click on slot 51 gives NORMAL and
        // the next gives STICKY.
        assertPrinted(run("click Steve 51"), "Piston mode changed to NORMAL.");
        assertTrue(config().contains("mode: NORMAL"));
        assertPrinted(run("click Steve 51", "inventory Steve"), "Global atual: STICKY");

        // Removes COCOA (slot 15, confirmed at 11) so that the held-item flow on slot 49 has a
        // plant to add.
        run("click Steve 15", "click Steve 11");
        // Cancel ends the prompt even though cocoa beans are in hand, so nothing is added.
        out = run("click Steve 49", "hold Steve cocoa_beans", "chat Steve cancel", "wait 2");
        assertPrinted(out, "Hold the plant in your main hand and type done in chat.");
        assertPrinted(out, "Adding a plant was cancelled.");
        assertNotPrinted(out, "COCOA added");
        // Any other answer only repeats the prompt; done reads the main-hand item, and cocoa beans
        // give the COCOA plant.
        out = run("click Steve 49", "chat Steve hello", "chat Steve done", "wait 2", "inventory Steve");
        assertPrinted(out, "Type done or cancel.");
        assertPrinted(out, "[Steve] [LF-Pistons] Plant COCOA added.");
        assertPrinted(out, "slot 15: COCOA_BEANS x1 name=COCOA lore=Categoria: CROPS | Estado global: ATIVA");
        // Drags over the menu are cancelled just as clicks are.
        assertPrinted(run("drag Steve 10"), "drag cancelled");
    }

    @Test
    void inspectReportsValidAndInvalidPistonsAndRefusesOtherBlocks() {
        admin();
        // Wheat at 0,64,0 has a north-facing piston at z=1, one block away. The carrots at 3,64,0
        // have a piston that faces south, so the expected reason says it should face NORTH.
        run("setblock world 0 64 0 wheat[age=3]", "setblock world 0 64 1 piston[facing=north]",
                "setblock world 3 64 0 carrots[age=1]", "setblock world 3 64 1 sticky_piston[facing=south]");
        List<String> out = run("as Steve zalrinia inspect", "use Steve 0 64 0");
        assertPrinted(out, "Click a plant to inspect its piston.");
        assertPrinted(out, "[Steve] Planta: WHEAT (world:0,64,0)");
        assertPrinted(out, "[Steve] Resultado: VÁLIDO");
        assertPrinted(out, "[Steve] Pistão: PISTON (world:0,64,1)");
        assertPrinted(out, "[Steve] Direção: NORTH | Distância: 1");
        assertPrinted(out, "[Steve] Motivo: ");
        out = run("as Steve zalrinia inspect", "use Steve 3 64 0");
        assertPrinted(out, "[Steve] Resultado: INVÁLIDO");
        assertPrinted(out, "[Steve] Motivo: O pistão aponta para SOUTH, mas deveria apontar para NORTH.");
        // Clicking the piston block itself is refused as not a supported vanilla plant.
        assertPrinted(run("as Steve zalrinia inspect", "use Steve 0 64 1"), "não é uma planta vanilla suportada");
        assertEquals(List.of(), run("use Steve 0 64 0"), "a request is used up by one click");
    }

    @Test
    void historyGetsOneLinePerPlantOrModeChange() throws Exception {
        admin();
        // Only three lines are expected: the second click on WHEAT opens a confirmation that is
        // never confirmed, and adding WHEAT from the hand while it is already active logs nothing.
        run("as Steve zalrinia menu", "click Steve 25", "click Steve 11", "click Steve 25", "click Steve 25",
                "click Steve 15", "click Steve 51", "click Steve 49", "hold Steve wheat_seeds", "chat Steve done", "wait 2");
        List<String> lines = Files.readAllLines(folder.resolve("plugins/ZalriNia/history.log"));
        assertEquals(3, lines.size(), lines::toString);
        assertTrue(lines.get(0).endsWith(" Steve PLANT_REMOVE WHEAT"), lines::toString);
        assertTrue(lines.get(1).endsWith(" Steve PLANT_ADD WHEAT"), lines::toString);
        assertTrue(lines.get(2).endsWith(" Steve PISTON_MODE BOTH -> NORMAL"), lines::toString);
        // Stone is not a plant, so the first done adds nothing and the prompt stays open; the
        // second done, with wheat seeds, writes the fifth line.
        run("click Steve 25", "click Steve 11", "click Steve 49", "hold Steve stone", "chat Steve done", "wait 2",
                "hold Steve wheat_seeds", "chat Steve done", "wait 2");
        lines = Files.readAllLines(folder.resolve("plugins/ZalriNia/history.log"));
        assertEquals(5, lines.size(), lines::toString);
        assertTrue(lines.get(4).endsWith(" Steve PLANT_ADD WHEAT"), lines::toString);
    }

    @Test
    void pageStoredPastTheLastPageIsClampedAndSingleMenuPageHasNoArrows() {
        admin();
        // The lookup goes through server.call so that it runs on the server thread.
        UUID id = server.call(() -> Bukkit.getPlayerExact("Steve").getUniqueId());
        server.call(() -> {
            // Stores page 5 in the session, past the only page, so that opening the menu has to
            // clamp it back to 0.
            plugin().getMenuSessionManager().setPage(id, 5);
            return null;
        });
        List<String> out = run("as Steve zalrinia menu", "inventory Steve");
        assertPrinted(out, "title: LF Pistons - ALL [1/1]");
        assertPrinted(out, "slot 9: AMETHYST_CLUSTER");
        // With a single page, slots 45 and 53 stay empty.
        assertNotPrinted(out, "slot 45:");
        assertNotPrinted(out, "slot 53:");
        assertEquals(0, server.call(() -> plugin().getMenuSessionManager().getView(id).page()));
        // A search that matches nothing still titles the view page 1 of 1, not 1 of 0.
        out = run("click Steve 0", "chat Steve nothing-matches", "wait 2", "inventory Steve");
        assertPrinted(out, "title: LF Pistons - ALL [1/1]");
        assertPrinted(out, "Exibidas: 0");
    }

    @Test
    void staleConfirmationAndClicksBelowTheMenuChangeNothing() throws Exception {
        admin();
        // Steve opens a confirmation for WHEAT, then Alex removes WHEAT first, so Steve's later
        // confirm at slot 11 is stale.
        run("join Alex", "op Alex", "as Steve zalrinia menu", "click Steve 25", "as Alex zalrinia menu",
                "click Alex 25", "click Alex 11");
        List<String> out = run("click Steve 11", "inventory Steve");
        assertNotPrinted(out, "[Steve] [LF-Pistons] Plant WHEAT removed.");
        assertPrinted(out, "title: LF Pistons - ALL [1/1]");
        // Only Alex's removal is logged, and the backups folder holds a single entry, because
        // Steve's stale confirm changed nothing.
        assertEquals(1, Files.readAllLines(folder.resolve("plugins/ZalriNia/history.log")).size());
        assertEquals(1, folder.resolve("plugins/ZalriNia/backups").toFile().list().length, "no backup without a change");
        // Slot 60 lies past the highest menu slot used here (53), yet the click is still cancelled
        // and prints nothing else.
        assertEquals(List.of("click cancelled"), run("click Steve 60"));
    }
}
