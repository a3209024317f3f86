package com.velrivio.combat;

/**
 * Smooth level-gap damage curve, used when smooth level scaling is enabled.
 *
 * <p>Gaps of up to 5 levels either way are neutral. Beyond that, with {@code d = |gap| − 5}, the factor is
 * {@code 1 + limit·progress(d)}: a concave climb ({@code progress(d) = d/(d + scale)}) that approaches a fixed limit
 * per side.
 */
public final class LevelGapCurve {

    private LevelGapCurve() {
    }

    /**
     * The multiplicative damage factor for a level gap, on a side that either scales <b>dealt</b> (offence) or
     * <b>taken</b> (defence).
     *
     * @param gap      the level gap, positive when the player (or attacker in PvP) is above the other side
     * @param outgoing {@code true} for dealt (a player hurting a mob), {@code false} for taken
     * @param pvp      {@code true} for PvP (+20/−15%), {@code false} for PvE (dealt +25/−30%, taken −15/+75%)
     * @param scale    the configurable level-gap scale (levels beyond the neutral band at which half the limit is
     *                 reached, at least 1)
     */
    public static double factor(final int gap, final boolean outgoing, final boolean pvp,
                                final double scale) {
        // Example: a gap of 8 gives distance 3; a gap of 4 gives 0 and a neutral factor.
        final double distance = Math.max(0D, Math.abs((double) gap) - 5D);
        if (distance == 0D) {
            return 1D;
        }
        // Concave climb that approaches but never reaches 1: progress(d) = d/(d + scale).
        final double progress = distance / (distance + Math.max(1D, scale));
        final double limit;
        if (pvp) {
            // The gap sign picks the side here; on the taken side a positive gap means the player
            // outlevels the mob, so damage falls.
            limit = gap > 0 ? 0.20D : -0.15D; // pvp:    +20 / -15
        } else {
            limit = outgoing
                    ? (gap > 0 ? 0.25D : -0.30D) // dealt:  +25 / -30
                    : (gap > 0 ? -0.15D : 0.75D); // taken: -15 / +75
        }
        // Example: a taken gap of -8 with scale 3 gives 1 + 0.75 × 0.5 = 1.375.
        return 1D + limit * progress;
    }
}
