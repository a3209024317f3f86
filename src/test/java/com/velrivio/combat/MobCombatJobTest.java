package com.velrivio.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velrivio.Session;
import com.velrivio.client.ClientLevelState;
import com.velrivio.mob.Mobs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** §3: a mob 2000 blocks out is levelled, shown on the nameplate, and its level scales the fight and the reward. */
class MobCombatJobTest {

    @TempDir
    Path dir;

    @Test
    void aFarMobIsLevelledShownAndScalesDamageAndExperience() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            player.moveTo(1998.5, 64, 0.5, 0f, 0f);
            session.tick(1);
            // 2000 blocks at 128 per level is 15 levels; the level-1 player is 14 below.
            LivingEntity mob = Mobs.spawn(player.serverLevel(), 2000.5, 64, 0.5);
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, mob));
            session.tick(1);
            assertEquals(15, ClientLevelState.mobLevel(mob.getId()));
            RenderNameTagEvent tag = NeoForge.EVENT_BUS.post(
                    new RenderNameTagEvent(mob, mob.getName(), null, new PoseStack(), null, 0, 0f));
            assertEquals("Lv 15", tag.getContent().getString());

            // Gap 14 on the smooth curve (scale 25): dealt × (1 - 0.3·9/34), taken × (1 + 0.75·9/34);
            // the unarmoured player's hit also carries the +20% light-armour bonus.
            LivingIncomingDamageEvent dealt = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(
                    mob, new DamageContainer(player.damageSources().playerAttack(player), 10f)));
            assertEquals(10 * 1.2 * (1 - 0.3 * 9 / 34), dealt.getAmount(), 1e-4);
            LivingIncomingDamageEvent taken = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(
                    player, new DamageContainer(mob.damageSources().mobAttack(mob), 10f)));
            assertEquals(10 * (1 + 0.75 * 9 / 34), taken.getAmount(), 1e-4);

            // 14 levels above is 7 steps of +20%: 10 experience becomes 24.
            LivingExperienceDropEvent drop = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(mob, player, 10));
            assertEquals(24, drop.getDroppedExperience());
        }
    }
}
