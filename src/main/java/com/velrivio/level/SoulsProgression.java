package com.velrivio.level;

import java.util.List;

/**
 * Souls-scaled progression: a fixed reference cost table (levels 1..713)
 * that the mod's own 1..{@code MaxPlayerLevel} range is mapped onto, plus the
 * souls mob reward ramp and per-entity reward factors.
 */
public final class SoulsProgression {

	private SoulsProgression() {}

	/**
	 * The cost to level up from synthetic level {@code n} in the reference
	 * table: {@code (10 + 2·max(0, n − 11)) · (n + 81)² / 100 + 1}, with
	 * integer division; {@code 0} below level 1.
	 */
	public static long referenceCost(int n) {
		if (n < 1) {
			return 0;
		}
		// This is the same formula as RuneCurve.erCostRaw, done in long integer arithmetic. For
		// example, n=20 gives 28·101²/100+1, which is 2857.
		long x = n + 81L;
		long factor = 10 + 2L * Math.max(0, n - 11);
		return factor * x * x / 100 + 1;
	}

	/**
	 * Total to reach a (possibly fractional) synthetic level, clamped to
	 * 1..713: cumulative integer-cost sum to {@code n − 1}, plus a linear step
	 * within the {@code n}-th step. Level 1 is free; a full row's step is
	 * exactly its reference cost.
	 */
	public static double referenceTotal(double level) {
		double clamped = Math.max(1.0, Math.min(713.0, level));
		int whole = (int) Math.floor(clamped);
		long base = 0;
		// Each whole level below the target adds its full integer cost.
		for (int n = 1; n < whole; n++) {
			base += referenceCost(n);
		}
		// Level 2.5 is 673 plus half of 689, which gives 1017.5. At 713 there is no further step
		// to interpolate into.
		double frac = whole < 713 ? (clamped - whole) * referenceCost(whole) : 0.0;
		return base + frac;
	}

	/**
	 * Total to climb from level 1 to {@code level} on a {@code cap}-level
	 * curve: the level index is mapped linearly onto the reference domain
	 * 1..{@code referenceLevel}, read from the table, and scaled by
	 * {@code xpPerRune}.
	 */
	public static long total(int level, int cap, int referenceLevel, double xpPerRune) {
		if (level <= 1 || cap < 2) {
			return 0;
		}
		// On a cap of 100 with reference 125, level 100 maps to 125 and level 50 maps to about
		// 62.4.
		double position = (Math.min(level, cap) - 1.0) / (cap - 1.0);
		double mapped = 1.0 + position * (referenceLevel - 1.0);
		return Math.max(0, Math.round(referenceTotal(mapped) * xpPerRune));
	}

	/**
	 * Multiplier for {@code mobLevel} on a reference level {@code reference}:
	 * ramps from ×1 at mob level 0 to × {@code lateMultiplier} at the
	 * reference level, shaped by {@code exponent}.
	 */
	public static double rewardMultiplier(int mobLevel, int reference, double lateMultiplier, double exponent) {
		// The max(1, …) avoids dividing by zero. Mob levels past the reference extrapolate beyond
		// the late multiplier.
		double position = (double) Math.max(0, mobLevel) / Math.max(1, reference);
		// A late multiplier below 1 is treated as 1, so the ramp never drops below ×1. With late
		// 9.75, exponent 1 and half the reference level, the result is about 5.37.
		return 1.0 + (Math.max(1.0, lateMultiplier) - 1.0) * Math.pow(position, exponent);
	}

	/** {@code base} with the souls reward ramp applied for {@code mobLevel}. */
	public static int reward(int base, int mobLevel, int reference, double lateMultiplier, double exponent) {
		return scaledReward(base, 1.0, mobLevel, reference, lateMultiplier, exponent);
	}

	/**
	 * {@code base} × {@code factor} with the souls reward ramp, rounded and
	 * clamped to [0, Integer.MAX_VALUE]; 0 for a non-positive {@code base}.
	 */
	public static int scaledReward(int base, double factor, int mobLevel, int reference,
			double lateMultiplier, double exponent) {
		if (base <= 0) {
			return 0;
		}
		double scaled = base * factor * rewardMultiplier(mobLevel, reference, lateMultiplier, exponent);
		// The rounded double is clamped before the cast, so a huge reward saturates instead of
		// wrapping.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, Math.round(scaled)));
	}

	/**
	 * The reward factor for a specific entity from the {@code RewardFactors}
	 * list: an exact {@code minecraft:zombie=2.0} wins, else a
	 * namespace-wide {@code minecraft:*=0.5}, else 1. Absent from the list =
	 * factor 1.
	 */
	public static double entityFactor(String entityId, List<? extends String> factors) {
		Double exact = null;
		Double namespaceWide = null;
		// An ID with no colon gives the namespace key ":*".
		String namespace = entityId.substring(0, Math.max(0, entityId.indexOf(':'))) + ":*";
		for (String entry : factors) {
			int eq = entry.indexOf('=');
			// Entries with no '=' or an empty key are skipped.
			if (eq < 1) {
				continue;
			}
			String key = entry.substring(0, eq).trim();
			boolean isExact = key.equals(entityId);
			if (!isExact && !key.equals(namespace)) {
				continue;
			}
			try {
				double value = Double.parseDouble(entry.substring(eq + 1).trim());
				if (Double.isFinite(value) && value >= 0 && value <= 1000) {
					// Only finite factors in [0, 1000] are accepted; anything
					// else is skipped.
					if (isExact) {
						// When the same key appears more than once, the last valid entry wins.
						exact = value;
					} else {
						namespaceWide = value;
					}
				}
			} catch (NumberFormatException ignored) {
				// an unreadable factor degrades to the default, never to a crash
			}
		}
		return exact != null ? exact : namespaceWide != null ? namespaceWide : 1.0;
	}

	/** Default reference level of the souls curve. */
	public static final int REFERENCE_LEVEL = 125;

	/** Default XP per rune of the souls curve. */
	public static final double XP_PER_RUNE = 0.019230769230769232;

	/** The late-mob reward multiplier. */
	public static final double LATE_REWARD_MULTIPLIER = 9.746153846153845;
}
