/*
 * Posts damage events straight onto the NeoForge bus with 10 damage, then reads back the amount
 * after every listener has run. Between posts it switches scaling phase, priority, smooth or
 * legacy mode, and scaling on or off. Watcher records what a NORMAL-priority listener saw, which
 * tells whether scaling ran before it. The finally blocks restore every setting and unregister the
 * watcher, since the mod and its config live for the whole JVM.
 */
package com.velrivio.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;
import com.velrivio.Session;
import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.mob.Mobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Level-gap scaling of hits between players and mobs, in the configured phase and priority. */
class DamageScalingTest {

    @TempDir
    Path dir;

    /**
     * hurt posts the incoming-damage event and damage posts LivingDamageEvent.Pre. Only the event
     * of the configured phase should move off 10.
     */
    private static float hurt(LivingEntity target, DamageSource source) {
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(target, new DamageContainer(source, 10f))).getAmount();
    }

    private static float damage(LivingEntity target, DamageSource source) {
        return NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(target, new DamageContainer(source, 10f))).getNewDamage();
    }

    /** A listener at NORMAL priority: what it sees tells whether scaling ran before it. */
    public static final class Watcher {
        float seen;

        @SubscribeEvent(priority = EventPriority.NORMAL)
        public void hit(LivingIncomingDamageEvent event) {
            seen = event.getAmount();
        }
    }

    @Test
    void scalingRunsInTheConfiguredPhaseAndPriorityAndOnlyWhereAPlayerFightsAMob() {
        Watcher watcher = new Watcher();
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            // Spawn position sets the mob's level. This mob is 14 levels above the player, 9 of
            // them past the free 5.
            LivingEntity mob = Mobs.spawn(player.serverLevel(), 2000.5, 64, 0.5); // level 15, the player 1
            LivingEntity other = Mobs.spawn(player.serverLevel(), 0.5, 64, 0.5);
            DamageSource byMob = mob.damageSources().mobAttack(mob);
            NeoForge.EVENT_BUS.register(watcher);
            // 10 × (1 + 0.75 × 9 / 34) ≈ 11.99, the smooth scaling for the mob's hit.
            double taken = 10 * (1 + 0.75 * 9 / 34);
            try {
                assertEquals(taken, hurt(player, byMob), 1e-4);
                assertEquals(10f, watcher.seen); // LOWEST: after the NORMAL listener
                // The default phase is HURT, so the Pre event leaves the 10 alone.
                assertEquals(10f, damage(player, byMob));
                BKConfig.COMMON.scalingPriority.set(BKConfig.ScalingPriority.HIGHEST);
                // At HIGHEST priority, scaling runs before the watcher, which now sees the scaled
                // amount.
                assertEquals(taken, hurt(player, byMob), 1e-4);
                assertEquals(taken, watcher.seen, 1e-4);
                BKConfig.COMMON.scalingPhase.set(DamageEvents.Phase.DAMAGE);
                // In the DAMAGE phase the incoming event is left alone, and Pre carries the
                // scaling.
                assertEquals(10f, hurt(player, byMob));
                assertEquals(taken, damage(player, byMob), 1e-4);

                // Mobs fight each other at face value, and self-inflicted or sourceless damage is never scaled.
                assertEquals(10f, damage(other, byMob));
                assertEquals(10f, damage(player, player.damageSources().playerAttack(player)));
                assertEquals(10f, damage(player, player.damageSources().generic()));

                // The legacy bands: 9 levels past the free 5 at +10% taken and -5% dealt.
                BKConfig.COMMON.smoothLevelScaling.set(false);
                // Legacy bands: 9 × 10% = +90%, so 10 × 1.9 = 19.
                assertEquals(19f, damage(player, byMob), 1e-4);
                // The player hitting the higher mob: 9 × 5% = −45%, so 10 × 0.55 = 5.5.
                assertEquals(5.5f, damage(mob, player.damageSources().playerAttack(player)), 1e-4);
                BKConfig.COMMON.scalingEnabled.set(false);
                // With scaling off, even the level gap leaves 10.
                assertEquals(10f, damage(player, byMob));
            } finally {
                // Each setting goes back to its default, so a failed assert does not leak into
                // later tests.
                NeoForge.EVENT_BUS.unregister(watcher);
                BKConfig.COMMON.scalingPriority.set(BKConfig.ScalingPriority.LOWEST);
                BKConfig.COMMON.scalingPhase.set(DamageEvents.Phase.HURT);
                BKConfig.COMMON.smoothLevelScaling.set(true);
                BKConfig.COMMON.scalingEnabled.set(true);
            }
        }
    }

    @Test
    void pvpComparesTheTwoPlayersRatings() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            ServerPlayer rival = new ServerPlayer(player.server, player.serverLevel(),
                    new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Rival".getBytes(StandardCharsets.UTF_8)), "Rival"));
            // The level is stored before the rival joins, and the tick below mirrors it.
            LevelCapability.of(rival).setLevel(30);
            player.server.getPlayerList().placeNewPlayer(rival);
            session.tick(1); // the vanilla level mirrors the stored one
            DamageSource byPlayer = player.damageSources().playerAttack(player);
            DamageSource byRival = rival.damageSources().playerAttack(rival);
            // Ratings (offence + defence) / 2: the player's 1, the rival's (25 + 26) / 2 = 25.5; both carry
            // the unarmoured +20%. Up the gap rounds to 25, down to -24.
            assertEquals(12 * (1 - 0.15 * 20 / 45), hurt(rival, byPlayer), 1e-4);
            // Rival hitting the player: a gap of −24 less the free 5 is 19, so 12 × (1 + 0.20 ×
            // 19/44) ≈ 13.04.
            assertEquals(12 * (1 + 0.20 * 19 / 44), hurt(player, byRival), 1e-4);
            try {
                BKConfig.COMMON.smoothLevelScaling.set(false);
                // Legacy mode caps the drop at −30%: 12 × 0.7 = 8.4.
                assertEquals(12 * 0.7, hurt(rival, byPlayer), 1e-4); // -1.5% a level, capped at -30%
                assertEquals(12 * 1.5, hurt(player, byRival), 1e-4); // +2.5% a level, capped at +50%
            } finally {
                // Smooth scaling is the default that the other tests expect.
                BKConfig.COMMON.smoothLevelScaling.set(true);
            }
        }
    }
}
