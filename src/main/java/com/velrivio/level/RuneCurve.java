package com.velrivio.level;

import com.velrivio.config.BKConfig;

/**
 * Maps levels to rune costs for the configured {@code curveMode}, scaled by
 * {@code RuneCostMultiplier} up to {@code MaxPlayerLevel}.
 *
 * <p>Reads the config once per table build; cumulative totals are cached
 * until {@link #invalidate()} is called after a config reload.
 */
public final class RuneCurve {

	private RuneCurve() {}

	/**
	 * The three progression shapes {@code curveMode} can select.
	 */
	public enum Mode { SOULS, LINEAR, ELDEN_RING }

	/**
	 * Raw (unmultiplied) Elden Ring style rune cost to level up from
	 * {@code fromLevel}; {@code 0} below level 1. With {@code x = fromLevel + 81}
	 * the cost is {@code floor((max(0, (x − 92)·0.02) + 0.1)·x² + 1)}.
	 */
	public static long erCostRaw(int fromLevel) {
		if (fromLevel < 1) {
			return 0;
		}
		// With fromLevel 1, x is 82 and the cost is 0.1·6724+1, which gives 673. The steep term
		// only starts above fromLevel 11, where x passes 92.
		double x = fromLevel + 81;
		double steep = Math.max(0.0, (x - 92.0) * 0.02);
		return (long) Math.floor((steep + 0.1) * x * x + 1.0);
	}

	/**
	 * Raw linear-mode cost for {@code level}: a power-shaped blend from
	 * {@code firstCost} (level 2) to {@code lastCost} (level {@code maxLevel}).
	 * The {@code exponent} shapes how fast it rises. Returns 0 outside
	 * [2, maxLevel], and {@code lastCost} when the cap is 2.
	 */
	public static long linearCostRaw(int level, int maxLevel, double firstCost, double lastCost, double exponent) {
		if (level < 2 || level > maxLevel) {
			return 0;
		}
		if (maxLevel <= 2) {
			return Math.round(lastCost);
		}
		// t runs from 0 at level 2 to 1 at the cap. With cap 11, first 100, last 1000, exponent 2
		// and level 5, t is 1/3, s is 1/9, and the cost is 200.
		double t = (level - 2.0) / (maxLevel - 2.0);
		double s = exponent == 1.0 ? t : Math.pow(t, exponent);
		return Math.max(1, Math.round(firstCost + (lastCost - firstCost) * s));
	}

	// ---- cumulative totals, rebuilt lazily whenever the config changes ----

	private record Table(long[] totals, int maxLevel) {}

	/**
	 * Callers copy this field once, so the totals and the cap they read always come from the same
	 * build. Two threads may build at once, and either result is used.
	 */
	private static volatile Table table = null;

	/** Drop the cached table; call this after a config reload. */
	public static void invalidate() {
		table = null;
	}

	private static Table snapshot() {
		Table t = table;
		if (t != null) {
			return t;
		}
		int max = BKConfig.COMMON.maxPlayerLevel.get();
		double mult = BKConfig.COMMON.runeCostMultiplier.get();
		Mode mode = BKConfig.COMMON.curveMode.get();
		double first = BKConfig.COMMON.firstLevelCost.get();
		double last = BKConfig.COMMON.lastLevelCost.get();
		double exp = BKConfig.COMMON.curveExponent.get();
		// totals[n] holds the cumulative runes from level 1 to level n.
		long[] totals = new long[max + 1]; // totals[1] == 0
		for (int level = 2; level <= max; level++) {
			if (mode == Mode.SOULS) {
				// Total read off the souls reference table at the mapped
				// position, kept strictly increasing.
				long exact = SoulsProgression.total(level, max,
						BKConfig.COMMON.soulsReferenceLevel.get(),
						BKConfig.COMMON.soulsXpPerRune.get() * mult);
				// The total is kept strictly increasing, so every single level costs at least 1
				// rune.
				totals[level] = Math.max(totals[level - 1] + 1, exact);
			} else {
				long raw = mode == Mode.ELDEN_RING
						? erCostRaw(level - 1) : linearCostRaw(level, max, first, last, exp);
				// The Elden Ring step into a level is priced by the level below it. After the
				// multiplier, each step is at least 1 rune.
				totals[level] = totals[level - 1] + Math.max(1, Math.round(raw * mult));
			}
		}
		Table built = new Table(totals, max);
		table = built;
		return built;
	}

	/** The configured player level cap. */
	public static int maxLevel() {
		return snapshot().maxLevel();
	}

	/** Cost to go from level {@code n - 1} to level {@code n} (after multiplier). */
	public static long costToReach(int n) {
		Table t = snapshot();
		// Outside 2..cap there is no step, so the cost is 0.
		if (n <= 1 || n > t.maxLevel()) {
			return 0;
		}
		return t.totals()[n] - t.totals()[n - 1];
	}

	/** Total runes needed to climb from level {@code from} to level {@code to}. */
	public static long costBetween(int from, int to) {
		Table t = snapshot();
		from = Math.max(1, Math.min(from, t.maxLevel()));
		to = Math.max(1, Math.min(to, t.maxLevel()));
		if (to <= from) {
			return 0;
		}
		return t.totals()[to] - t.totals()[from];
	}

	/** Total runes needed to reach level {@code n} from level 1. */
	public static long totalToReach(int n) {
		Table t = snapshot();
		return t.totals()[Math.max(1, Math.min(n, t.maxLevel()))];
	}

	/**
	 * Runes needed to reach {@code currentLevel + 1}; "infinite" at the cap.
	 * {@code int} for parity with the vanilla XP bar convention.
	 */
	public static int xpNeededForNextLevel(int currentLevel) {
		if (currentLevel >= maxLevel()) {
			return Integer.MAX_VALUE;
		}
		return (int) Math.min(Integer.MAX_VALUE, costToReach(currentLevel + 1));
	}

	/** Whether the player has hit the cap. */
	public static boolean isAtCap(int currentLevel) {
		return currentLevel >= maxLevel();
	}

	/**
	 * The next auto-level milestone above {@code level}: the lowest multiple
	 * of {@code AutoLevelInterval} greater than it, clamped to the cap. At
	 * exactly a milestone, returns the <em>next</em> one.
	 */
	public static int nextMilestone(int level) {
		int interval = BKConfig.COMMON.autoLevelInterval.get();
		// With an interval of 10, level 7 gives 10 and level 10 gives 20; the result is clamped to
		// the cap.
		int next = (Math.max(0, level) / interval + 1) * interval;
		return Math.min(next, maxLevel());
	}

	/**
	 * The highest auto-level milestone {@code level} has reached: the largest
	 * interval multiple at or below it (clamped to the cap).
	 */
	public static int milestoneReached(int level) {
		int interval = BKConfig.COMMON.autoLevelInterval.get();
		// With an interval of 10, level 27 gives 20.
		return Math.max(0, Math.min(level, maxLevel())) / interval * interval;
	}
}
