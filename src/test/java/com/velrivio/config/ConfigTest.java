/*
 * Checks the common config three ways. A booted session has its registries and a loaded spec. A
 * missing file is written with defaults, and bad values are corrected. A reload event rebuilds the
 * rune curve. The file test builds its own spec from BKConfig.Common rather than using the game's,
 * and the reload test restores the shared value in a finally block.
 */
package com.velrivio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.VelriVio;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.RuneCurve;
import com.velrivio.level.SoulsProgression;
import com.velrivio.weapon.PhysicalRequirements;

import host.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.apache.commons.lang3.tuple.Pair;

class ConfigTest {

    @TempDir
    Path dir;

    @Test
    void modStartsWithItsRegistersAndConfigLoaded() {
        try (Session session = new Session(dir)) {
            assertTrue(BKConfig.SPEC.isLoaded());
            assertSame(LevelCapability.HOLDER.get(),
                    NeoForgeRegistries.ATTACHMENT_TYPES.get(VelriVio.id("level_data")));
            assertTrue(BuiltInRegistries.ATTRIBUTE.containsKey(VelriVio.id("vigor")));
            assertTrue(BuiltInRegistries.ITEM.containsKey(VelriVio.id("iron_greatsword")));
            assertTrue(BuiltInRegistries.BLOCK.containsKey(VelriVio.id("site_of_grace")));
            assertTrue(session.player().hasData(LevelCapability.HOLDER.get()));
        }
    }

    @Test
    void absentFileIsWrittenWithDefaultsAndBadValuesAreCorrected() throws Exception {
        // A separate spec from the same builder, so loading and rewriting its file leaves the
        // game's config alone.
        Pair<BKConfig.Common, ModConfigSpec> fresh = new ModConfigSpec.Builder().configure(BKConfig.Common::new);
        ModConfig config = new ModConfig(ModConfig.Type.COMMON, fresh.getRight(), "bk_levels-common.toml");
        // The file does not exist yet, so loading writes it with every default.
        config.load(dir);
        Path file = dir.resolve("bk_levels-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("maxPlayerLevel = 100"), written);
        assertTrue(written.contains("curveMode = \"LINEAR\""), written);
        BKConfig.Common common = fresh.getLeft();
        // the nine values the callers read, at the defaults their callers' constants give
        assertEquals(SoulsProgression.REFERENCE_LEVEL, common.soulsReferenceLevel.get());
        assertEquals(SoulsProgression.XP_PER_RUNE, common.soulsXpPerRune.get());
        assertEquals(SoulsProgression.LATE_REWARD_MULTIPLIER, common.soulsRewardMultiplier.get());
        assertEquals(SoulsProgression.REFERENCE_LEVEL, common.soulsRewardLevel.get());
        assertEquals(1.0, common.soulsRewardExponent.get());
        assertEquals(List.of(), common.soulsRewardFactors.get());
        assertEquals(List.of(), common.weaponRequirementDps.get());
        assertEquals(PhysicalRequirements.DEFAULT_POINTS_PER_DPS, common.weaponRequirementPointsPerDps.get());
        assertTrue(common.additiveDamageCategories.get());

        // Four edits: a level cap below range, an unknown curve mode, a string where an integer
        // belongs, and one valid change.
        Files.writeString(file, written.replace("maxPlayerLevel = 100", "maxPlayerLevel = 5")
                .replace("curveMode = \"LINEAR\"", "curveMode = \"STEEP\"")
                .replace("autoLevelInterval = 10", "autoLevelInterval = \"ten\"")
                .replace("runeGainMultiplier = 1.0", "runeGainMultiplier = 3.5"));
        config.load(dir);
        int cap = common.maxPlayerLevel.get();
        // The out-of-range cap becomes some value in range, the bad mode and the non-number fall
        // back to their defaults, and the valid 3.5 is kept and written back.
        assertTrue(cap >= 10 && cap <= 713, "cap " + cap);
        assertEquals(RuneCurve.Mode.LINEAR, common.curveMode.get());
        assertEquals(10, common.autoLevelInterval.get());
        assertEquals(3.5, common.runeGainMultiplier.get());
        assertTrue(Files.readString(file).contains("runeGainMultiplier = 3.5"));
    }

    @Test
    void reloadRebuildsTheRuneCurve() {
        try (Session session = new Session(dir)) {
            // Wraps the game's spec only so it can be carried by the reload events below.
            ModConfig config = new ModConfig(ModConfig.Type.COMMON, BKConfig.SPEC, "bk_levels-common.toml");
            assertEquals(100, RuneCurve.costToReach(2));
            try {
                BKConfig.COMMON.curveMode.set(RuneCurve.Mode.ELDEN_RING);
                // Setting the value alone leaves the cost of level 2 at 100. Only the reload event
                // moves it to 673.
                assertEquals(100, RuneCurve.costToReach(2));
                Main.modBus().post(new ModConfigEvent.Reloading(config));
                assertEquals(673, RuneCurve.costToReach(2));
                // The info command reports the same rebuilt cost.
                String info = session.run("velrivio info");
                assertTrue(info.contains("673 for the next level"), info);
            } finally {
                // Restores LINEAR and reloads again so the curve is back at 100 for the rest of
                // the game.
                BKConfig.COMMON.curveMode.set(RuneCurve.Mode.LINEAR);
                Main.modBus().post(new ModConfigEvent.Reloading(config));
            }
            assertEquals(100, RuneCurve.costToReach(2));
        }
    }
}
