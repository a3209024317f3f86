/*
 * Drives the periodic stat refresh through a Session: after setting the player to level 20, Vigor
 * decides maximum health and offence and defence become positive. It then puts a sword stamped
 * with gear level 60 in the main hand with gear-level requirements on and expects the player to be
 * marked over-levelled on both server and client, with offence and defence cut to zero and
 * slowness applied. The two config values changed for that part are reset in a finally block.
 */
package com.velrivio.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.client.ClientLevelState;
import com.velrivio.config.BKConfig;
import com.velrivio.gear.GearLevel;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.starterweapon.StarterWeaponItems;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

class StatRefreshTest {

    @TempDir
    Path dir;

    @Test
    void everySecondVigorSetsMaxHealthAndOverLevelledGearIsPenalised() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            LevelData data = LevelCapability.of(player);
            session.run("velrivio setlevel 20");
            // Twenty ticks so the refresh has run before health is read.
            session.tick(20);
            assertEquals(20.0F, player.getMaxHealth());
            assertTrue(data.getOffence() > 0 && data.getDefence() > 0);
            // Allocating 6 Vigor raises effective Vigor to 16 and, after the next refresh, maximum
            // health from 20 to 23.
            data.setAllocated(Stat.VIGOR, 6);
            session.tick(20);
            assertEquals(23.0F, player.getMaxHealth());
            assertEquals(16, Stats.effective(player, Stat.VIGOR));

            ItemStack sword = new ItemStack(StarterWeaponItems.IRON_GREATSWORD.get());
            // Level 60 is far above the player's level 20, which is what makes the gear
            // over-levelled.
            GearLevel.setLevel(sword, 60);
            player.setItemInHand(InteractionHand.MAIN_HAND, sword);
            try {
                BKConfig.COMMON.gearLevelRequirements.set(true);
                // Sets the slowness level for over-levelled gear; the amplifier checked below must
                // match it.
                BKConfig.COMMON.overLevelSlowness.set(1);
                session.tick(20);
                assertTrue(data.isOverLevelled() && ClientLevelState.overLevelled());
                // forced to max(0, 20 - 20)
                assertEquals(0, data.getOffence());
                assertEquals(0, data.getDefence());
                assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
                // Over-levelled gear here brings slowness only; weakness must not be added with
                // it.
                assertFalse(player.hasEffect(MobEffects.WEAKNESS));
            } finally {
                BKConfig.COMMON.gearLevelRequirements.set(false);
                BKConfig.COMMON.overLevelSlowness.set(-1);
            }
        }
    }
}
