/*
 * Posts the experience-drop event with a base of 10 against mobs levelled by distance, under each
 * rune-curve mode. The gap modes pay by how far the mob stands above its killer. SOULS pays by the
 * mob's level and a per-type factor, whoever the killer is. The config is shared with the rest of
 * the game, so the test puts back every value it changes and reloads.
 */
package com.velrivio.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.config.BKConfig;
import com.velrivio.level.RuneCurve;
import com.velrivio.level.SoulsProgression;
import com.velrivio.mob.Mobs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/** Kill experience by the mob's level: the gap bonus in LINEAR and ELDEN_RING, the level ramp in SOULS. */
class RewardEventsTest {

    @TempDir
    Path dir;

    /**
     * Posts a drop of 10 experience and returns what the handlers leave, so every expectation
     * below is a multiple of 10.
     */
    private static int drop(LivingEntity mob, Player killer) {
        return NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(mob, killer, 10)).getDroppedExperience();
    }

    @Test
    void killExperienceFollowsTheMobsLevelInEachCurveMode() {
        try (Session session = new Session(dir)) {
            Player player = session.player();
            ServerLevel level = session.player().serverLevel();
            LivingEntity five = Mobs.spawn(level, 700, 64, 0);
            LivingEntity fifteen = Mobs.spawn(level, 2000, 64, 0);
            LivingEntity hundred = Mobs.spawn(level, 50_000, 64, 0);
            assertEquals(14, drop(five, player)); // 4 above: 2 steps of +20%
            assertEquals(50, drop(hundred, player)); // +400% at most
            assertEquals(10, drop(fifteen, null)); // no player killed it
            try {
                BKConfig.COMMON.curveMode.set(RuneCurve.Mode.ELDEN_RING);
                Mobs.reloadConfig();
                assertEquals(14, drop(five, player));
                // Raises the killer to 16, so the level-15 mob is now below it.
                session.run("velrivio setlevel 16");
                session.tick(1);
                assertEquals(10, drop(fifteen, player)); // below the killer: no bonus, no penalty

                BKConfig.COMMON.curveMode.set(RuneCurve.Mode.SOULS);
                BKConfig.COMMON.soulsRewardFactors.set(List.of("minecraft:zombie=2.0"));
                BKConfig.COMMON.soulsRewardLevel.set(30);
                BKConfig.COMMON.soulsRewardMultiplier.set(4.0);
                // Reloaded after each batch of settings and before the next drop, as at every mode
                // switch here. With the new values the zombie gets 2 × 2.5 = 5, turning 10 into
                // 50.
                Mobs.reloadConfig();
                // × 2 for a zombie, × (1 + 3 × 15/30) for level 15, whoever the killer is
                assertEquals(50, drop(fifteen, player));
            } finally {
                // Restores the defaults so later tests in the same game start from LINEAR with no
                // per-type factors.
                BKConfig.COMMON.curveMode.set(RuneCurve.Mode.LINEAR);
                BKConfig.COMMON.soulsRewardFactors.set(List.of());
                BKConfig.COMMON.soulsRewardLevel.set(SoulsProgression.REFERENCE_LEVEL);
                BKConfig.COMMON.soulsRewardMultiplier.set(SoulsProgression.LATE_REWARD_MULTIPLIER);
                Mobs.reloadConfig();
            }
        }
    }
}
