package com.velrivio.damage;

/** Pure guarded damage-category arithmetic. */
public final class DamageCategories {
    public static final int GENERAL = 0;
    public static final int SKILL = 1;
    public static final int VULNERABILITY = 2;
    public static final int REDUCTION = 3;

    private DamageCategories() {
    }

    public static boolean valid(int category) {
        // Relies on the categories being numbered 0 through REDUCTION with no gaps.
        return category >= 0 && category <= REDUCTION;
    }

    /** Reduction is capped at 95%; other categories scale by one plus the bonus, floored at zero. */
    public static double factor(int category, double bonus) {
        // Reduction 0.5 gives 0.5 and reduction 1.2 gives 0.05. A negative reduction gives 1.
        return category == REDUCTION
                ? 1.0D - Math.max(0.0D, Math.min(0.95D, bonus))
                : Math.max(0.0D, 1.0D + bonus);
    }

    /** Advances damage by the ratio of the old and new category factors. */
    public static float add(float current, int category,
                            double previous, double addition) {
        // An unknown category or non-finite input leaves damage unchanged.
        if (!valid(category) || !Float.isFinite(current)
                || !Double.isFinite(addition) || !Double.isFinite(previous)
                || !Double.isFinite(previous + addition)) return current;
        double oldFactor = factor(category, previous);
        // A zero old factor cannot be divided out, so damage stays as it is, floored at zero.
        if (current <= 0.0F || oldFactor <= 0.0D) return Math.max(0.0F, current);
        // General 12 with previous 0.2 and addition 0.3 becomes 12 × 1.5 / 1.2 = 15.
        double result = current * (factor(category, previous + addition)
                / oldFactor);
        // Clamped so the float cast cannot overflow to infinity.
        return (float) Math.min(Float.MAX_VALUE, Math.max(0.0D, result));
    }
}
