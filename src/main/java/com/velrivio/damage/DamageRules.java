package com.velrivio.damage;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;

/**
 * Every formula the damage rules compute, as <em>pure</em> functions —
 * primitives in, primitives out — plus a cached snapshot of their config.
 */
public final class DamageRules {

    private DamageRules() {}

    /**
     * Set when an external pipeline is detected: that system owns the damage
     * model, and this mod stands down.
     */
    private static volatile boolean standDown = false;

    public static void standDown(String owner) {
        // Volatile so the flag is seen across the setup and game threads; it is never cleared.
        standDown = true;
        VelriVio.LOGGER.warn("bk_levels damage rules stand down: {} owns the damage pipeline", owner);
    }

    /** Set while Strength's flat attack-damage template is stripped. */
    private static volatile boolean strengthStripped = false;

    public static void strengthStripped() {
        strengthStripped = true;
    }

    /** Cleared when the stripped template is put back. */
    public static void strengthRestored() {
        strengthStripped = false;
    }

    /**
     * While stripped, Strength stops contributing flat damage and adds a
     * percent to the outgoing pool instead.
     */
    public static boolean strengthIsPercent() {
        return strengthStripped;
    }

    /** Master gate: the rules run only with the config loaded and the toggle on. */
    public static boolean active() {
        // isLoaded() guard: config values can't be read before the spec loads.
        return !standDown && BKConfig.SPEC.isLoaded() && BKConfig.COMMON.damageEnabled.get();
    }

    // ------------------------------------------------------------------
    // Defense pool: flat toughness soak, then the armor divisor.
    // ------------------------------------------------------------------

    /**
     * Share of damage absorbed by armor:
     * {@code armor / (armor + constant)}, with armor capped at {@code armorCap}
     * and the result capped at {@code drCap}.
     */
    public static float armorReduction(float armor, float constant, float armorCap, float drCap) {
        // Zero or negative armor absorbs nothing, which also keeps the divisor away from zero when
        // the constant is 0.
        if (armor <= 0f) {
            return 0f;
        }
        float capped = Math.min(armor, armorCap);
        // With constant 10 and armor 10, reduction is 1 - 10/20 = 0.5, then capped at drCap.
        return Math.min(drCap, 1f - constant / (constant + capped));
    }

    /**
     * Flat soak that runs BEFORE the armor divisor: each point of toughness
     * (capped at {@code pointCap}) removes {@code perPoint} raw damage, capped
     * at {@code maxFraction} of the hit.
     */
    public static float afterToughness(float damage, float toughness, float perPoint,
                                       float pointCap, float maxFraction) {
        // The order matters: the soak comes from raw damage before the armor share.
        if (toughness <= 0f || damage <= 0f) {
            return damage;
        }
        float flat = Math.min(toughness, pointCap) * perPoint;
        // With damage 10, toughness 4, perPoint 1 and maxFraction 0.3, flat leaves 6 but the floor
        // is 7, so 7 is returned.
        return Math.max(damage - flat, damage * (1f - maxFraction));
    }

    /** The defense pool in one call: flat soak, then the armor divisor. */
    public static float afterArmor(float damage, float armor, float toughness,
                                   float constant, float armorCap, float drCap,
                                   float perPoint, float pointCap, float maxFraction) {
        float tough = afterToughness(damage, toughness, perPoint, pointCap, maxFraction);
        return tough * (1f - armorReduction(armor, constant, armorCap, drCap));
    }

    public static float afterArmor(float damage, float armor, float toughness) {
        Values v = values();
        return afterArmor(damage, armor, toughness, v.armorConstant, v.armorCap, v.armorDrCap,
                v.toughnessPerPoint, v.toughnessPointCap, v.toughnessMaxFraction);
    }

    // ------------------------------------------------------------------
    // Resistance: a per-level factor with an immunity threshold.
    // ------------------------------------------------------------------

    /**
     * Damage factor: {@code perLevel} less per level, and full immunity at
     * {@code immunityAt}.
     */
    public static float resistanceFactor(int level, float perLevel, int immunityAt) {
        if (level <= 0) {
            return 1f;
        }
        // The immunity check comes before the per-level math, so reaching immunityAt gives 0
        // whatever perLevel is.
        if (level >= immunityAt) {
            return 0f;
        }
        // Floored at 0 so a large level times perLevel never yields a negative factor.
        return Math.max(0f, 1f - perLevel * level);
    }

    public static float resistanceFactor(int level) {
        Values v = values();
        return resistanceFactor(level, v.resistancePerLevel, v.resistanceImmunityAt);
    }

    // ------------------------------------------------------------------
    // Light Armor: a linear slide between two points of total armor.
    // ------------------------------------------------------------------

    /**
     * Full bonus at or under {@code lightAt}, the penalty at or over
     * {@code heavyAt}, and a linear ramp between them.
     */
    public static float lightArmorBonus(float wornArmor, float lightAt, float heavyAt,
                                        float maxBonus, float penalty) {
        if (wornArmor <= lightAt) {
            return maxBonus;
        }
        // When heavyAt is at or below lightAt there is no ramp, and the division below would be by
        // zero or negative.
        if (heavyAt <= lightAt) {
            return -penalty;
        }
        float slide = (wornArmor - lightAt) / (heavyAt - lightAt);
        // With lightAt 10, heavyAt 20, bonus 0.2 and penalty 0.1, armor 15 gives 0.2 - 0.3*0.5 =
        // 0.05.
        return Math.max(-penalty, maxBonus - (maxBonus + penalty) * slide);
    }

    public static float lightArmorBonus(float wornArmor) {
        Values v = values();
        return lightArmorBonus(wornArmor, v.lightArmorAt, v.heavyArmorAt,
                v.lightArmorBonus, v.heavyArmorPenalty);
    }

    // ------------------------------------------------------------------
    // Config snapshot — cached so the pool event reads plain fields;
    // invalidate() clears it.
    // ------------------------------------------------------------------

    public record Values(
            float armorConstant,
            float armorCap,
            float armorDrCap,
            float toughnessPerPoint,
            float toughnessPointCap,
            float toughnessMaxFraction,
            float resistancePerLevel,
            int resistanceImmunityAt,
            float lightArmorAt,
            float heavyArmorAt,
            float lightArmorBonus,
            float heavyArmorPenalty,
            boolean lightArmorPlayersOnly,
            float sharpnessFlat,
            float sharpnessPercent,
            float strengthPercent,
            float protectionArmor,
            float toughPerLevel,
            float heartyPercent,
            float skilledPercent,
            int maxEnchantments) {}

    private static volatile Values cached;

    public static Values values() {
        Values value = cached;
        // Two threads may both build a snapshot at once; either result is the same config, so the
        // race is harmless.
        if (value == null) {
            var c = BKConfig.COMMON;
            value = new Values(
                    c.armorConstant.get().floatValue(),
                    c.armorCap.get().floatValue(),
                    c.armorDrCap.get().floatValue(),
                    c.toughnessPerPoint.get().floatValue(),
                    c.toughnessPointCap.get().floatValue(),
                    c.toughnessMaxFraction.get().floatValue(),
                    c.resistancePerLevel.get().floatValue(),
                    c.resistanceImmunityAt.get(),
                    c.lightArmorAt.get().floatValue(),
                    c.heavyArmorAt.get().floatValue(),
                    c.lightArmorMaxBonus.get().floatValue(),
                    c.heavyArmorPenalty.get().floatValue(),
                    c.lightArmorPlayersOnly.get(),
                    c.sharpnessFlatPerLevel.get().floatValue(),
                    c.sharpnessPercentPerLevel.get().floatValue(),
                    c.strengthPercentPerLevel.get().floatValue(),
                    c.protectionArmorPerLevel.get().floatValue(),
                    c.toughPerLevel.get().floatValue(),
                    c.heartyPercentPerLevel.get().floatValue(),
                    c.skilledPercentPerLevel.get().floatValue(),
                    c.maxEnchantments.get());
            cached = value;
        }
        return value;
    }

    public static void invalidate() {
        // Clearing makes the next values() call re-read the config.
        cached = null;
    }
}
