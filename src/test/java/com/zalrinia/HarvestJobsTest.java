/*
 * Tests harvesting on a test server through HarvestTestBase helpers. Each case places a plant at
 * one stage beside a piston, triggers growth to the next stage, and treats cancelled growth as a
 * harvest. It then checks the block left behind and the items dropped in the world. Cases cover
 * age crops, column plants, fruit and special resets, bone meal modes, piston mode rules and
 * custom crops.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HarvestJobsTest extends HarvestTestBase {

    @Test
    void stageCropsAtMaximumAgeAreHarvestedAndResetOnlyBesideAFacingMatchingPoweredPiston() {
        boot();
        // Each row gives the block id, the maximum age it grows to, and the item it must drop.
        String[][] crops = {{"wheat", "7", "WHEAT"}, {"carrots", "7", "CARROT"}, {"potatoes", "7", "POTATO"},
                {"beetroots", "3", "BEETROOT"}, {"nether_wart", "3", "NETHER_WART"}, {"cocoa", "2", "COCOA_BEANS"},
                {"sweet_berry_bush", "3", "SWEET_BERRIES"}};
        for (int i = 0; i < crops.length; i++) {
            String crop = crops[i][0];
            // Crops sit 3 blocks apart on x, so each one has its own piston and its own drops.
            assertTrue(harvests("world", 3 * i, crop + "[age=1]", crop + "[age=" + crops[i][1] + "]", NORTH), crop);
            // Only a prefix is matched, because blocks such as cocoa carry other state after age.
            assertTrue(block("world", 3 * i, 64, 0).startsWith(crop + "[age=0"), crop);
        }
        List<String> items = items("world");
        for (String[] crop : crops) {
            assertPrinted(items, " " + crop[2] + " ");
        }

        // A south-facing piston does not face the plant, so there is no harvest and the wheat
        // stays ripe.
        assertFalse(harvests("world", 30, "wheat[age=6]", "wheat[age=7]", "piston[facing=south]"));
        assertEquals("wheat[age=7]", block("world", 30, 64, 0));
        // In STICKY mode a plain piston is refused and a sticky piston is accepted.
        configure("pistons.mode", "STICKY");
        assertFalse(harvests("world", 33, "wheat[age=6]", "wheat[age=7]", NORTH));
        assertTrue(harvests("world", 36, "wheat[age=6]", "wheat[age=7]", "sticky_piston[facing=north]"));
        // With powered-only on, an unpowered piston is refused, and the same setup harvests once
        // the piston at x=42 is powered.
        configure("pistons.mode", "BOTH", "pistons.powered-only", true);
        assertFalse(harvests("world", 39, "wheat[age=6]", "wheat[age=7]", NORTH));
        run("power world 42 64 1 on");
        assertTrue(harvests("world", 42, "wheat[age=6]", "wheat[age=7]", NORTH));
    }

    @Test
    void columnPlantsAreClearedAboveTheirBottomBlockWithOneDropPerBlock() {
        boot();
        String[][] columns = {{"sugar_cane", "sugar_cane", "SUGAR_CANE"}, {"bamboo", "bamboo", "BAMBOO"},
                {"cactus", "cactus", "CACTUS"}, {"kelp_plant", "kelp", "KELP"}};
        for (int i = 0; i < columns.length; i++) {
            int x = 4 * i;
            String[] c = columns[i];
            // Builds a three-block column with a north-facing piston beside its top block. Growing
            // a fourth block at y=67 is then cancelled as a harvest.
            run("setblock world " + x + " 64 0 " + c[0], "setblock world " + x + " 65 0 " + c[0],
                    "setblock world " + x + " 66 0 " + c[1], "setblock world " + x + " 66 1 " + NORTH);
            assertPrinted(run("grow world " + x + " 67 0 " + c[1]), "grow world " + x + " 67 0 cancelled");
            // The bottom block stays so that the plant can regrow, and y=65 through 67 must be
            // air.
            assertTrue(block("world", x, 64, 0).startsWith(c[0]), c[0]);
            for (int y = 65; y <= 67; y++) {
                assertEquals("air", block("world", x, y, 0), c[1] + " at " + y);
            }
        }
        List<String> items = items("world");
        for (int i = 0; i < columns.length; i++) {
            // The blocks at y=65, 66 and 67 drop together as one stack of 3 at the top position.
            assertPrinted(items, "item world " + 4 * i + " 67 0 " + columns[i][2] + " 3");
        }
    }

    @Test
    void specialPlantsAreHarvestedWithTheirOwnReset() {
        boot();
        // Pumpkin and melon grow from air and are removed, which leaves air.
        assertTrue(harvests("world", 0, "air", "pumpkin", NORTH));
        assertTrue(harvests("world", 3, "air", "melon", NORTH));
        assertTrue(harvests("world", 6, "large_amethyst_bud[facing=east]", "amethyst_cluster[facing=east]", NORTH));
        assertTrue(harvests("world", 9, "torchflower_crop[age=1]", "torchflower", NORTH));
        assertTrue(harvests("world", 12, "pitcher_crop[age=3,half=lower]", "pitcher_crop[age=4,half=lower]", NORTH));
        assertTrue(harvests("world", 15, "cave_vines[age=0,berries=false]", "cave_vines[age=0,berries=true]", NORTH));
        assertEquals("air", block("world", 0, 64, 0));
        assertEquals("air", block("world", 3, 64, 0));
        // A cluster resets to a small bud that keeps its facing, and the other plants reset to age
        // 0 or to no berries.
        assertEquals("small_amethyst_bud[facing=east,waterlogged=false]", block("world", 6, 64, 0));
        assertEquals("torchflower_crop[age=0]", block("world", 9, 64, 0));
        assertEquals("pitcher_crop[age=0,half=lower]", block("world", 12, 64, 0));
        assertEquals("cave_vines[age=0,berries=false]", block("world", 15, 64, 0));
        List<String> items = items("world");
        for (String drop : List.of("PUMPKIN 1", "MELON_SLICE", "AMETHYST_SHARD", "TORCHFLOWER 1", "PITCHER_PLANT 1", "GLOW_BERRIES 1")) {
            assertPrinted(items, drop);
        }
    }

    @Test
    void boneMealGrowsHarvestsOrIsDeniedPerPlant() {
        boot();
        // VANILLA lets bone meal grow the crop without a harvest, HARVEST harvests it, and DENY
        // cancels the growth and leaves the crop as it was.
        configure("plants.settings.WHEAT.bone-meal", "VANILLA", "plants.settings.CARROTS.bone-meal", "HARVEST",
                "plants.settings.POTATOES.bone-meal", "DENY");
        assertEquals("applied", grow("bonemeal", "world", 0, "wheat[age=3]", "wheat[age=7]", NORTH, 1));
        assertEquals("wheat[age=7]", block("world", 0, 64, 0));
        assertEquals("cancelled", grow("bonemeal", "world", 3, "carrots[age=3]", "carrots[age=7]", NORTH, 1));
        assertEquals("carrots[age=0]", block("world", 3, 64, 0));
        assertEquals("cancelled", grow("bonemeal", "world", 6, "potatoes[age=3]", "potatoes[age=7]", NORTH, 1));
        assertEquals("potatoes[age=3]", block("world", 6, 64, 0));
        List<String> items = items("world");
        assertPrinted(items, " CARROT ");
        // Only the HARVEST crop dropped items.
        assertNotPrinted(items, " WHEAT ");
        assertNotPrinted(items, " POTATO ");
    }

    @Test
    void customCropsAreHarvestedWithTheirDropsAndResetMaterial() {
        // Boots with plugins named ItemsAdder and CustomCrops present, so the provider-based crops
        // can be matched.
        boot("ItemsAdder", "CustomCrops");
        // Sets up three custom crops: a melon stem matched by material and mature age, an
        // ItemsAdder id on a note block, and a CustomCrops id on tripwire that resets to sand.
        configure("custom-crops.stem.carrier-material", "MELON_STEM", "custom-crops.stem.mature-age", 7,
                "custom-crops.stem.reset-material", "MELON_STEM", "custom-crops.stem.drops", List.of("DIAMOND:2"),
                "custom-crops.ia.provider", "ITEMSADDER", "custom-crops.ia.ids", List.of("shop:tomato"),
                "custom-crops.ia.carrier-material", "NOTE_BLOCK", "custom-crops.ia.drops", List.of("EMERALD"),
                "custom-crops.cc.provider", "CUSTOMCROPS", "custom-crops.cc.ids", List.of("farm:rice"),
                "custom-crops.cc.carrier-material", "TRIPWIRE", "custom-crops.cc.reset-material", "SAND",
                "custom-crops.cc.drops", List.of("GOLD_INGOT:1"));
        assertTrue(harvests("world", 0, "melon_stem[age=6]", "melon_stem[age=7]", NORTH));
        assertEquals("melon_stem[age=0]", block("world", 0, 64, 0));
        // Age 6 is below the mature age of 7, so there is no harvest.
        assertFalse(harvests("world", 3, "melon_stem[age=5]", "melon_stem[age=6]", NORTH));
        run("custom-id world 6 64 0 itemsadder shop:tomato", "custom-id world 9 64 0 itemsadder shop:potato",
                "custom-id world 12 64 0 customcrops farm:rice");
        assertTrue(harvests("world", 6, "air", "note_block", NORTH));
        assertEquals("air", block("world", 6, 64, 0));
        // shop:potato is not in the ids list, so the same carrier block is not harvested.
        assertFalse(harvests("world", 9, "air", "note_block", NORTH));
        assertTrue(harvests("world", 12, "air", "tripwire", NORTH));
        assertEquals("sand", block("world", 12, 64, 0));
        List<String> items = items("world");
        assertPrinted(items, "item world 0 64 0 DIAMOND 2");
        assertPrinted(items, "item world 6 64 0 EMERALD 1");
        assertPrinted(items, "item world 12 64 0 GOLD_INGOT 1");
        // Exactly the three configured drops spawn; no vanilla drops are added.
        assertEquals(3, items.size(), items::toString);
    }
}
