/*
 * Raises the experience a non-player mob drops when a player kills it, based on the mob's assigned
 * level. In SOULS curve mode the reward comes from SoulsProgression, using a per-entity-type
 * factor and the configured level, multiplier and exponent. Otherwise the bonus grows in whole
 * steps with how far the mob's level exceeds the killer's, capped by configuration.
 */
package com.velrivio.combat;

import com.velrivio.config.BKConfig;
import com.velrivio.level.PlayerLevels;
import com.velrivio.level.RuneCurve;
import com.velrivio.level.SoulsProgression;
import com.velrivio.mob.MobLevel;
import com.velrivio.util.Blacklist;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/** Scales the experience dropped by leveled mobs that a player kills. */
@EventBusSubscriber(modid = "bk_levels")
public final class RewardEvents {
    private RewardEvents() {
    }

    @SubscribeEvent
    public static void experience(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) {
            return;
        }
        // Experience is only adjusted on the logical server; client-side events return early.
        if (entity.level().isClientSide) {
            return;
        }
        Player killer = event.getAttackingPlayer();
        if (killer == null) {
            return;
        }
        if (Blacklist.isBlacklisted(entity)) {
            return;
        }
        int mobLevel = MobLevel.levelOf(entity);
        // -1 marks a mob without an assigned level
        if (mobLevel == MobLevel.UNASSIGNED) {
            return;
        }
        if (BKConfig.COMMON.curveMode.get() == RuneCurve.Mode.SOULS) {
            // The entity type's registry key, as a string, is passed with the configured reward
            // factors to entityFactor.
            String identifier = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
            double factor = SoulsProgression.entityFactor(identifier, BKConfig.COMMON.soulsRewardFactors.get());
            event.setDroppedExperience(SoulsProgression.scaledReward(event.getDroppedExperience(), factor, mobLevel,
                    BKConfig.COMMON.soulsRewardLevel.get(), BKConfig.COMMON.soulsRewardMultiplier.get(),
                    BKConfig.COMMON.soulsRewardExponent.get()));
            return;
        }
        // Only mobs above the killer's level earn a bonus; equal or lower levels leave the drop
        // unchanged.
        int levels = mobLevel - PlayerLevels.levelOf(killer);
        if (levels <= 0) {
            return;
        }
        // Integer division drops partial steps: 15 levels above with 5 levels per step gives 3
        // steps, while 4 levels above gives 0 and returns.
        int steps = levels / BKConfig.COMMON.rewardLevelsPerStep.get();
        if (steps == 0) {
            return;
        }
        // With a per-step bonus of 0.1, 3 steps give 0.3 unless xpBonusMax is lower; a drop of 20
        // then rounds to 26.
        double bonus = Math.min(steps * BKConfig.COMMON.xpBonusPerStep.get(),
                BKConfig.COMMON.xpBonusMax.get());
        if (bonus <= 0.0) {
            return;
        }
        event.setDroppedExperience((int) Math.max(0L,
                Math.round((double) event.getDroppedExperience() * (1.0 + bonus))));
    }
}
