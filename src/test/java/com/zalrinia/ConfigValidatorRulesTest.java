/*
 * Checks that validate reports each broken setting exactly once, with its severity, path and
 * message. The check filters the command output to severity-prefixed lines and compares them with
 * an expected list, including their count. A second test shows that a world's profile name is
 * matched regardless of letter case.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigValidatorRulesTest extends ServerTestBase {

    /**
     * Keeps only the issue lines, so headers or other output do not change the count.
     */
    private List<String> issues() {
        return run("zalrinia validate").stream()
                .filter(line -> line.startsWith("[ERROR] ") || line.startsWith("[WARNING] ") || line.startsWith("[INFO] "))
                .toList();
    }

    @Test
    void everyIssueIsReportedOnceWithItsPath() {
        boot();
        // Some of these values are accepted and must produce no issue: the recovery snapshot
        // count, deny-in-claims with GriefPrevention disabled, carrots, "diamond:1-2:0.5",
        // lowercase "sticky", and the disabled custom crop "off". The exact count below proves it.
        configure("pistons.mode", "SIDEWAYS", "pistons.scan-radius", 0, "pistons.column-scan-limit", 385,
                "drops.max-entities-per-tick", 10_001, "recovery.snapshots-per-tick", 8,
                "performance.load-protection.minimum-tps", 5.0, "performance.load-protection.maximum-mspt", 60.0,
                "integrations.worldguard.deny-in-regions", true,
                "integrations.griefprevention.enabled", false, "integrations.griefprevention.deny-in-claims", true,
                "plants.enabled", List.of("WHEAT", "wheat_seeds", "NOT_A_THING", "STONE", "carrots"),
                "plants.settings.WHEAT.bone-meal", "EXPLODE",
                "plants.settings.WHEAT.drops", List.of("carrot:3-1", "diamond:1-2:0.5", "stone:x", "air"),
                "plants.settings.NOPE.scan-radius", 17,
                "profiles.farm.piston-mode", "sticky",
                "worlds.world.profile", "missing",
                "worlds.world_nether.piston-mode", "",
                "worlds.world_the_end.plant-settings.KELP.scan-radius", 0,
                "custom-crops.ruby.carrier-material", "NOPE",
                "custom-crops.ruby.drops", List.of("emerald:2:1.5"),
                "custom-crops.off.enabled", false, "custom-crops.off.carrier-material", "NOPE");
        List<String> out = issues();
        // For the three warnings only the severity and path are given; their message text is not
        // pinned here.
        List<String> expected = List.of(
                "[ERROR] pistons.mode: Use NORMAL, STICKY ou BOTH.",
                "[ERROR] pistons.scan-radius: Valor fora do intervalo seguro 1-16: 0",
                "[ERROR] pistons.column-scan-limit: Valor fora do intervalo seguro 1-384: 385",
                "[ERROR] drops.max-entities-per-tick: Valor fora do intervalo seguro 1-10000: 10001",
                "[WARNING] performance.load-protection.minimum-tps: ",
                "[WARNING] performance.load-protection.maximum-mspt: ",
                "[WARNING] integrations.worldguard.deny-in-regions: ",
                "[WARNING] plants.enabled: Planta duplicada: wheat_seeds",
                "[ERROR] plants.enabled: Material inválido: NOT_A_THING",
                "[ERROR] plants.enabled: Planta vanilla não suportada: STONE",
                "[ERROR] plants.settings.WHEAT.bone-meal: Use VANILLA, HARVEST ou DENY.",
                "[ERROR] plants.settings.WHEAT.drops: Drop inválido: carrot:3-1",
                "[ERROR] plants.settings.WHEAT.drops: Drop inválido: stone:x",
                "[ERROR] plants.settings.WHEAT.drops: Drop inválido: air",
                "[ERROR] plants.settings.NOPE: Material inválido.",
                "[ERROR] plants.settings.NOPE.scan-radius: Valor fora do intervalo seguro 1-16: 17",
                "[ERROR] worlds.world.profile: Perfil inexistente: missing",
                "[ERROR] worlds.world_nether.piston-mode: O modo não pode ficar vazio.",
                "[ERROR] worlds.world_the_end.plant-settings.KELP.scan-radius: Valor fora do intervalo seguro 1-16: 0",
                "[ERROR] custom-crops.ruby.carrier-material: Material carregador inválido.",
                "[ERROR] custom-crops.ruby.drops: Drop inválido: emerald:2:1.5");
        for (String line : expected) {
            assertPrinted(out, line);
        }
        // The exact size rules out any issue reported twice or not listed above.
        assertEquals(expected.size(), out.size(), out::toString);
    }

    @Test
    void aWorldNamingItsProfileInOtherCaseIsNotReportedSinceTheProfileApplies() {
        boot();
        // The world names "Farm" and the profile is "farm", yet the world still gets STICKY and
        // validate finds no issue.
        configure("profiles.farm.piston-mode", "STICKY", "worlds.world.profile", "Farm");
        assertEquals("STICKY", server.call(() -> plugin().getPluginConfig().getPistonMode("world").name()));
        assertEquals(List.of("[INFO] config.yml: Nenhum problema encontrado."), issues());
    }
}
