/*
 * Checks DropDefinition.parse on entries of the form material, material:amount, or
 * material:min-max with an optional :chance. Letter case and surrounding spaces are ignored, the
 * amount defaults to 1 and the chance to 1.0.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrinia.model.DropDefinition;

import java.util.Optional;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class DropDefinitionTest {

    @Test
    void parseReadsMaterialAmountRangeAndChance() {
        assertEquals(Optional.of(new DropDefinition(Material.DIAMOND, 1, 1, 1D)), DropDefinition.parse("diamond"));
        assertEquals(Optional.of(new DropDefinition(Material.CARROT, 2, 2, 1D)), DropDefinition.parse(" CARROT:2 "));
        assertEquals(Optional.of(new DropDefinition(Material.CARROT, 1, 3, 1D)), DropDefinition.parse("carrot:1-3"));
        assertEquals(Optional.of(new DropDefinition(Material.CARROT, 0, 3, 0.5D)), DropDefinition.parse("carrot:0-3:0.5"));
    }

    @Test
    void parseRejectsEveryMalformedOrOutOfRangeEntry() {
        // Rejected entries: null or blank, an unknown material or air, non-numeric parts, a
        // negative amount, a range whose minimum exceeds its maximum, and a chance outside 0 to 1.
        for (String bad : new String[] {null, " ", "nothing", "air", "diamond:x", "diamond:1-y", "diamond:1:often",
                "diamond:-1", "diamond:3-1", "diamond:1:1.5", "diamond:1:-0.1"}) {
            assertTrue(DropDefinition.parse(bad).isEmpty(), bad);
        }
    }
}
