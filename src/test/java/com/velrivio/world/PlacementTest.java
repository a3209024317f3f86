/*
 * Reads the mod's placement modifiers from placed-feature JSON on the classpath, decodes each
 * through the codec registered under its type id, and calls getPositions directly with a
 * PlacementContext on the session's server level and a seeded LegacyRandomSource. Each test counts
 * how many positions come back to check rarity counts, distance rings from spawn and grace
 * spacing. It then turns the matching config flag off to see nothing pass, turning it back on in
 * finally.
 */
package com.velrivio.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivio.Session;
import com.velrivio.config.BKConfig;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's placement modifiers, read from the placed-feature JSON through their registered codecs, as the game would. */
class PlacementTest {

    @TempDir
    Path dir;

    /** Decodes the placed feature's modifier of that type through the type registered under its id. */
    private static PlacementModifier modifier(String feature, String type) throws Exception {
        // Takes the first placement entry whose type matches; it fails if the type is not
        // registered or if the decoded modifier reports a different type.
        String path = "data/bk_levels/worldgen/placed_feature/" + feature + ".json";
        // A missing file gives a null stream, and the reader constructor throws on it.
        try (var in = new InputStreamReader(PlacementTest.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            for (var entry : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("placement")) {
                JsonObject json = entry.getAsJsonObject();
                if (!json.get("type").getAsString().equals(type)) continue;
                PlacementModifierType<?> registered = BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.get(ResourceLocation.parse(type));
                assertNotNull(registered, type + " is not registered");
                // getOrThrow turns a codec error into an exception, so bad JSON fails the test
                // instead of giving null.
                PlacementModifier decoded = registered.codec().decode(json).getOrThrow();
                assertSame(registered, decoded.type());
                return decoded;
            }
        }
        // Reached only when no entry in the placement array has the requested type.
        throw new AssertionError(feature + " has no " + type);
    }

    private static List<BlockPos> positions(PlacementModifier modifier, PlacementContext context, int x, int z, long seed) {
        // y is fixed at 0 and the seed fixes the random draws, so a call with the same arguments
        // gives the same count.
        return modifier.getPositions(context, new LegacyRandomSource(seed), new BlockPos(x, 0, z)).toList();
    }

    @Test
    void oreRarityAndRingsFollowTheConfig() throws Exception {
        try (Session session = new Session(dir)) {
            PlacementContext context = new PlacementContext(session.player().serverLevel());
            // Tier 1: rarity 0.25 x baseline 110 = 27.5 attempts, so 27 or 28 copies of the origin.
            PlacementModifier common = modifier("upgrade_ore_1", "bk_levels:rarity_count");
            int copies = positions(common, context, 5, 5, 1).size();
            assertTrue(copies == 27 || copies == 28, "tier 1 attempts " + copies);
            // Tier 7: 0.0275 attempts, so nearly always none, and never more than one.
            PlacementModifier rare = modifier("upgrade_ore_7", "bk_levels:rarity_count");
            int found = 0;
            // One random shared by all 2000 chunks so each chunk draws new numbers; 0.0275 × 2000
            // gives about 55 expected, well inside the bounds.
            LegacyRandomSource random = new LegacyRandomSource(7);
            for (int chunk = 0; chunk < 2000; chunk++) found += rare.getPositions(context, random, BlockPos.ZERO).count();
            assertTrue(found > 0 && found < 150, "tier 7 attempts in 2000 chunks " + found);

            // Ring 1 (distance 0) lets the spawn area through; ring 2 (1200) keeps ore out within 1200 of spawn (0, 0).
            assertEquals(1, positions(modifier("upgrade_ore_1", "bk_levels:distance_ring"), context, 3, 3, 0).size());
            PlacementModifier ring2 = modifier("upgrade_ore_2", "bk_levels:distance_ring");
            // (1000, 600) is about 1166 from spawn, inside the 1200 ring, so no position passes.
            assertTrue(positions(ring2, context, 1000, 600, 0).isEmpty());
            // (720, 960) is a 3-4-5 triangle scaled by 240, so its distance is exactly 1200 and it
            // must pass.
            assertEquals(1, positions(ring2, context, 720, 960, 0).size(), "exactly 1200 away");

            // With ore generation off, the same call that gave 27 or 28 copies must give none.
            BKConfig.COMMON.generateOres.set(false);
            try {
                assertTrue(positions(common, context, 5, 5, 1).isEmpty());
            } finally {
                BKConfig.COMMON.generateOres.set(true);
            }
        }
    }

    @Test
    void wildGracesKeepOnePerCellOfSpacing() throws Exception {
        try (Session session = new Session(dir)) {
            PlacementContext context = new PlacementContext(session.player().serverLevel());
            PlacementModifier spacing = modifier("site_of_grace", "bk_levels:grace_spacing");
            // Default spacing 40 chunks, separation 24: each 40x40-chunk cell keeps one chunk, within its first 16.
            for (int cell : new int[] {0, -1, 3}) {
                int kept = 0;
                for (int cx = cell * 40; cx < cell * 40 + 40; cx++) {
                    for (int cz = cell * 40; cz < cell * 40 + 40; cz++) {
                        // Tests each chunk at its centre block, seeded by the chunk's x so results
                        // repeat.
                        if (!positions(spacing, context, cx * 16 + 8, cz * 16 + 8, cx).isEmpty()) {
                            kept++;
                            assertTrue(cx - cell * 40 < 16 && cz - cell * 40 < 16, "chunk " + cx + "," + cz);
                        }
                    }
                }
                // Exactly one chunk in the 1600 of each cell must pass.
                assertEquals(1, kept, "cell " + cell);
            }
            // With grace worldgen off, no chunk in the first 16 × 16 of cell 0 passes.
            BKConfig.COMMON.graceWorldgen.set(false);
            try {
                for (int cx = 0; cx < 16; cx++) {
                    for (int cz = 0; cz < 16; cz++) {
                        assertFalse(!positions(spacing, context, cx * 16, cz * 16, 0).isEmpty());
                    }
                }
            } finally {
                BKConfig.COMMON.graceWorldgen.set(true);
            }
        }
    }
}
