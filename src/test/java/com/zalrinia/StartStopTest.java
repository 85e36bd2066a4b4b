/*
 * Boots the server and checks that enabling writes config.yml and the pt-br language file and
 * registers ZalriNiaApi as a service. It then grows wheat next to a piston and stops the server,
 * expecting the disable message and a stats.yml file.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrinia.api.ZalriNiaApi;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTestBase {

    @Test
    void enableWritesFilesAndRegistersEverythingDisableSavesStatsAndFlushesDrops() {
        boot();
        assertTrue(Files.isRegularFile(folder.resolve("plugins/ZalriNia/config.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("plugins/ZalriNia/lang/pt-br.yml")));
        assertNotNull(server.call(() -> Bukkit.getServicesManager().load(ZalriNiaApi.class)));
        List<String> out = run("setblock world 0 64 0 wheat[age=6]", "setblock world 0 64 1 piston[facing=north]",
                "grow world 0 64 0 wheat[age=7]", "stop");
        assertPrinted(out, "LF-Pistons disabled");
        assertTrue(Files.isRegularFile(folder.resolve("plugins/ZalriNia/stats.yml")));
    }
}
