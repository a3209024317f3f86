package com.velrivio.api;

import com.velrivio.config.BKConfig;
import com.velrivio.damage.DamageCategories;

/**
 * Single gate for additive damage-category bonuses.
 *
 * <p>
 * Starts off; {@link #refresh} reads the config and is called on config
 * load/reload.
 */
public final class DamageBonuses {

    /** Mirrors {@code damageEnabled && additiveDamageCategories}. */
    private static volatile boolean active = false;

    private DamageBonuses() {}

    public static boolean enabled() {
        return active;
    }

    /** Re-derive from config; stays off while the spec is not loaded. */
    public static void refresh() {
        active = BKConfig.SPEC.isLoaded()
                && BKConfig.COMMON.damageEnabled.get()
                && BKConfig.COMMON.additiveDamageCategories.get();
    }

    /**
     * Add a bonus for category {@code category} to {@code current}.
     *
     * <p>
     * When enabled and the event tracks categories, bonuses of the same
     * category accumulate additively. For category 0 the carried flat part is
     * kept out of the scaling; for other categories it scales with the amount.
     * Otherwise the bonus is applied on its own.
     */
    public static float apply(Object event, float current, int category, double bonus) {
        // An invalid category, a NaN or infinite bonus, or a zero bonus leaves the amount
        // unchanged and records nothing.
        if (!DamageCategories.valid(category) || !Double.isFinite(bonus) || bonus == 0.0D)
            return current;
        if (!enabled() || !(event instanceof DamageCategoryAccess access))
            return DamageCategories.add(current, category, 0.0D, bonus);
        double previous = access.velrivio$getBonus(category);
        // If the accumulated total would stop being finite, the bonus is dropped and the tracked
        // state is left as it was.
        if (!Double.isFinite(previous + bonus))
            return current;
        float flat = carriedFlat(access, current);
        // Category 0 scales only the part above the carried flat, and the flat is added back
        // afterwards.
        float result = category == DamageCategories.GENERAL
                ? DamageCategories.add(Math.max(0.0F, current - flat), category, previous, bonus) + flat
                : DamageCategories.add(current, category, previous, bonus);
        // For category 0 the flat keeps its value. For other categories it scales with the amount:
        // flat 2 at 10 that becomes 15 is tracked as 3. A current amount of zero tracks no flat.
        access.velrivio$track(category == DamageCategories.GENERAL ? flat : current > 0.0F ? flat * (result / current) : 0.0F, result);
        access.velrivio$setBonus(category, previous + bonus);
        return result;
    }

    /** Add a flat weapon-scaling bonus, saturating at {@link Float#MAX_VALUE}. */
    public static float addWeaponScaling(
            Object event, float current, float bonus) {
        if (!Float.isFinite(bonus) || bonus <= 0.0F)
            return current;
        // The sum is taken in double so that it clamps at Float.MAX_VALUE and never overflows to
        // infinity.
        float result = (float) Math.min((double) current + bonus, Float.MAX_VALUE);
        if (enabled() && event instanceof DamageCategoryAccess access)
            access.velrivio$track(carriedFlat(access, current) + bonus, result);
        return result;
    }

    /** The amount without the carried flat part and the category 0 bonus. */
    public static float weaponScalingBasis(
            Object event, float current) {
        if (!enabled() || !(event instanceof DamageCategoryAccess access))
            return current;
        double factor = DamageCategories.factor(DamageCategories.GENERAL, access.velrivio$getBonus(DamageCategories.GENERAL));
        // A non-positive factor returns 0 rather than dividing by zero or by a negative number.
        if (factor <= 0.0D)
            return 0.0F;
        return (float) (Math.max(0.0F, current - carriedFlat(access, current)) / factor);
    }

    /** The tracked flat part, scaled to the current amount and clamped to it. */
    private static float carriedFlat(DamageCategoryAccess access, float current) {
        // The flat is rescaled to the current amount. Flat 4 tracked at 10 becomes 6 when the
        // amount is now 15, and the result never exceeds the current amount.
        float last = access.velrivio$lastAmount();
        return last > 0.0F
                ? Math.max(0.0F, Math.min(current, access.velrivio$flat() * (current / last)))
                : 0.0F;
    }
}
