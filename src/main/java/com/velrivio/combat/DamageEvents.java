package com.velrivio.combat;

import com.velrivio.compat.ISBCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.config.Bands;
import com.velrivio.level.PlayerLevels;
import com.velrivio.mob.MobLevel;
import com.velrivio.util.Blacklist;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Level-based damage scaling for every damage event.
 *
 * <p>Depending on the configured {@link Phase}, scaling multiplies either the incoming amount of
 * {@link LivingIncomingDamageEvent} or {@link LivingDamageEvent.Pre#getNewDamage()} by a level-gap factor.
 *
 * <p>All four rules (taken/dealt, mob-below/mob-above) read band tables parsed from config, or a smooth curve when
 * enabled; level <b>gaps</b> are the mechanic. PvP is used when both sides are players.
 */
public class DamageEvents {

    /**
     * Cached parsed band tables; null until first built or after {@link #invalidateBands()}.
     */
    private static volatile BandSet bands;

    /**
     * Registers one listener per event priority and phase, each acting only when its priority and phase are the
     * configured ones, so exactly one listener scales at a time.
     */
    public static void register() {
        // All priorities are registered up front, so changing the priority or phase config takes
        // effect without re-registering.
        for (final EventPriority priority : EventPriority.values()) {
            NeoForge.EVENT_BUS.addListener(priority, false, LivingDamageEvent.Pre.class, event -> {
                // Both checks are read on every event, so only the one listener matching the
                // current config acts.
                if (activePhase() != Phase.DAMAGE || selectedPriority() != priority) {
                    return;
                }
                final float scaled = scale(event.getEntity(), event.getSource(), event.getNewDamage());
                // A negative result means leave the amount untouched, so a real scaled value of
                // zero is still applied.
                if (scaled >= 0F) {
                    event.setNewDamage(scaled);
                }
            });
            NeoForge.EVENT_BUS.addListener(priority, false, LivingIncomingDamageEvent.class, event -> {
                if (activePhase() != Phase.HURT || selectedPriority() != priority) {
                    return;
                }
                final float scaled = scale(event.getEntity(), event.getSource(), event.getAmount());
                if (scaled >= 0F) {
                    event.setAmount(scaled);
                }
            });
        }
    }

    /**
     * Where in the pipeline the level-gap factor is applied. Read live; only one channel scales at a time.
     */
    public enum Phase {
        /**
         * Scale the incoming amount through {@link LivingIncomingDamageEvent}, so vanilla mitigation still folds in.
         */
        HURT,

        /**
         * Scale the final {@link LivingDamageEvent.Pre#getNewDamage()} directly.
         */
        DAMAGE
    }

    private static Phase activePhase() {
        return BKConfig.COMMON.scalingPhase.get();
    }

    /**
     * The four band tables (taken above/below, dealt above/below), parsed on first use.
     */
    private record BandSet(Bands takenAbove, Bands dealtAbove, Bands takenBelow, Bands dealtBelow) {
    }

    /**
     * Drops the cached bands so the next damage event re-parses them from config.
     */
    public static void invalidateBands() {
        // Clearing the cache is enough for a config reload; the next damage event rebuilds from
        // the new values.
        bands = null;
    }

    /**
     * Returns the cached bands, building them from config on first use (and after an invalidate).
     */
    private static BandSet bands() {
        // Reading the volatile once into a local keeps a concurrent invalidate from handing back
        // null.
        BandSet current = bands;
        if (current != null) {
            return current;
        }
        // Two threads may both rebuild here; that is harmless because each builds the same tables
        // from config.
        current = new BandSet(Bands.parse(BKConfig.COMMON.takenAboveBands.get(), "combat.takenWhenMobAbove"), Bands.parse(BKConfig.COMMON.dealtAboveBands.get(), "combat.dealtWhenMobAbove"), Bands.parse(BKConfig.COMMON.takenBelowBands.get(), "combat.takenWhenMobBelow"), Bands.parse(BKConfig.COMMON.dealtBelowBands.get(), "combat.dealtWhenMobBelow"));
        bands = current;
        return current;
    }

    /**
     * Returns the level-gap-scaled damage for this event, or a <b>negative</b> value when scaling should do nothing
     * (disabled, client-side, a blacklisted entity, or no resolvable level gap — i.e. any non-player-involved event). The
     * caller applies a non-negative result to whichever amount the configured {@link Phase} scales.
     */
    private static float scale(final LivingEntity target, final DamageSource source, final float amount) {
        if (!BKConfig.COMMON.scalingEnabled.get()) {
            return -1F;
        }
        if (target.level().isClientSide) {
            return -1F;
        }

        final Entity attacker = source.getEntity();
        // Self-inflicted damage and damage with no source entity are not scaled.
        if (attacker == null || attacker == target) {
            return -1F;
        }

        if (Blacklist.isBlacklisted(target) || Blacklist.isBlacklisted(attacker)) {
            return -1F;
        }

        // Spell damage, or a hit delivered through another entity such as a projectile. Anything else is a direct
        // melee swing.
        final boolean launched = ISBCompat.isSpellDamage(source) || (source.getDirectEntity() != null && source.getDirectEntity() != attacker);

        final double multiplier;
        if (attacker instanceof final Player attackingPlayer) {
            if (target instanceof final Player victim) {
                multiplier = pvpMultiplier(attackingPlayer, victim, launched);
            } else {
                multiplier = dealtMultiplier(attackingPlayer, target, launched);
            }
        } else if (target instanceof final Player victim && attacker instanceof final LivingEntity mob) {
            multiplier = takenMultiplier(victim, mob);
        } else {
            return -1F;
        }

        // A multiplier of exactly 1 reports no change, and the result is floored at 0 so a large
        // negative factor cannot heal.
        return multiplier == 1.0D ? -1F : (float) Math.max(0.0D, amount * multiplier);
    }

    /**
     * Maps the configured {@link BKConfig.ScalingPriority} to its {@link EventPriority}.
     */
    private static EventPriority selectedPriority() {
        // The switch covers every constant, so a new config priority will not compile until it is
        // mapped here.
        return switch (BKConfig.COMMON.scalingPriority.get()) {
            case HIGHEST -> EventPriority.HIGHEST;
            case HIGH -> EventPriority.HIGH;
            case NORMAL -> EventPriority.NORMAL;
            case LOW -> EventPriority.LOW;
            case LOWEST -> EventPriority.LOWEST;
        };
    }

    /**
     * Player dealing damage to a mob: turns the gap between the player's offence level and the mob's level into a
     * multiplier. A negative {@code diff} means the mob is above the player.
     */
    private static double dealtMultiplier(final Player attacker, final LivingEntity mob, boolean launched) {
        final int mobLevel = MobLevel.levelOf(mob);
        // An unranked mob gives 1, which scale treats as no change.
        if (mobLevel == MobLevel.UNASSIGNED) {
            return 1.0D;
        }
        final BandSet bandSet = bands();
        final int diff = PlayerLevels.computeOffence(attacker, true, launched) - mobLevel;
        if (BKConfig.COMMON.smoothLevelScaling.get()) {
            return LevelGapCurve.factor(diff, /*outgoing*/true, /*pvp*/false, BKConfig.COMMON.levelGapScale.get());
        }
        // For example, a player 3 levels under the mob reads dealtAbove at 3, capped by
        // dealtAboveMax.
        return diff < 0 ? 1.0D + bandSet.dealtAbove().total(-diff, BKConfig.COMMON.dealtAboveMax.get()) : 1.0D + bandSet.dealtBelow().total(diff, BKConfig.COMMON.dealtBelowMax.get());
    }

    /**
     * Mob dealing damage to a player: turns the gap between the player's defence level and the mob's level into a
     * multiplier. A negative {@code diff} means the mob is above the player.
     */
    private static double takenMultiplier(final Player victim, final LivingEntity mob) {
        final int mobLevel = MobLevel.levelOf(mob);
        if (mobLevel == MobLevel.UNASSIGNED) {
            return 1.0D;
        }
        final BandSet bandSet = bands();
        final int diff = PlayerLevels.computeDefence(victim, true) - mobLevel;
        if (BKConfig.COMMON.smoothLevelScaling.get()) {
            return LevelGapCurve.factor(diff, /*outgoing*/false, /*pvp*/false, BKConfig.COMMON.levelGapScale.get());
        }
        return diff < 0 ? 1.0D + bandSet.takenAbove().total(-diff, BKConfig.COMMON.takenAboveMax.get()) : 1.0D + bandSet.takenBelow().total(diff, BKConfig.COMMON.takenBelowMax.get());
    }

    /**
     * Player dealing damage to a player: compares both players' PvP ratings, built from offence and defence, and turns
     * the rounded difference into a multiplier.
     */
    private static double pvpMultiplier(final Player attacker, final Player victim, boolean launched) {
        final double attackerRating = PlayerLevels.pvpRating(PlayerLevels.computeOffence(attacker, true, launched), PlayerLevels.computeDefence(attacker, true));
        final double victimRating = PlayerLevels.pvpRating(PlayerLevels.computeOffence(victim, true), PlayerLevels.computeDefence(victim, true));

        // Positive when the victim out-rates the attacker; rounding lets a sub-half-level
        // difference count as even.
        final int diff = (int) Math.round(victimRating - attackerRating);
        if (BKConfig.COMMON.smoothLevelScaling.get()) {
            // Negate so the gap is positive when the attacker out-rates the victim.
            return LevelGapCurve.factor(-diff, /*outgoing*/true, /*pvp*/true, BKConfig.COMMON.levelGapScale.get());
        }
        if (diff == 0) {
            return 1.0D;
        }
        if (diff < 0) {
            final double bonus = -diff * BKConfig.COMMON.pvpNegativePerLevel.get();
            return 1.0D + Math.min(bonus, BKConfig.COMMON.pvpNegativeMax.get());
        }
        final double reduction = diff * BKConfig.COMMON.pvpPositivePerLevel.get();
        // Math.max is used because the positive-side values are reductions, so the more negative
        // value is the larger cut.
        return 1.0D + Math.max(reduction, BKConfig.COMMON.pvpPositiveMax.get());
    }

}
