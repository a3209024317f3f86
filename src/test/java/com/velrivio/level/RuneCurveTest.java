/*
 * Tests RuneCurve's level costs in its LINEAR, ELDEN_RING and SOULS modes, which read the mode,
 * the multiplier and the last cost from shared BKConfig values. Each test sets those values and
 * then calls RuneCurve.invalidate(), because the curve does not see a config change until it is
 * invalidated. The @AfterEach hook puts the three values back to LINEAR, 1.0 and 2000 and
 * invalidates once more, so no test leaves a curve built from another test's settings.
 */
package com.velrivio.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.config.BKConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RuneCurveTest {

    @AfterEach
    void restore() {
        BKConfig.COMMON.curveMode.set(RuneCurve.Mode.LINEAR);
        BKConfig.COMMON.runeCostMultiplier.set(1.0);
        BKConfig.COMMON.lastLevelCost.set(2_000.0);
        // The invalidate comes after all three settings, so the next read builds the curve from
        // the restored values.
        RuneCurve.invalidate();
    }

    @Test
    void linearCurveRunsFromTheFirstToTheLastCost() {
        RuneCurve.invalidate();
        assertEquals(100, RuneCurve.costToReach(2));
        assertEquals(2_000, RuneCurve.costToReach(100));
        assertEquals(0, RuneCurve.costToReach(1));
        assertEquals(0, RuneCurve.costToReach(101));
        // Worked number: 99 steps running evenly from 100 to 2000 average 1050, and 99 × 1050 =
        // 103,950; the delta of 50 allows for per-level rounding.
        assertEquals(103_950, RuneCurve.totalToReach(100), 50);
        assertEquals(RuneCurve.totalToReach(10) - RuneCurve.totalToReach(4), RuneCurve.costBetween(4, 10));
        // A reversed range costs nothing rather than going negative.
        assertEquals(0, RuneCurve.costBetween(10, 4));
        // At the last level there is nothing left to buy, so the next-level need is reported as
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, RuneCurve.xpNeededForNextLevel(100));
        assertEquals(10, RuneCurve.nextMilestone(7));
        assertEquals(20, RuneCurve.nextMilestone(10));
        assertEquals(100, RuneCurve.nextMilestone(95));
        assertEquals(20, RuneCurve.milestoneReached(27));
        assertEquals(200, RuneCurve.linearCostRaw(5, 11, 100, 1000, 2));
    }

    @Test
    void eldenRingAndSoulsModesAndTheMultiplierTakeEffectOnceInvalidated() {
        BKConfig.COMMON.curveMode.set(RuneCurve.Mode.ELDEN_RING);
        BKConfig.COMMON.runeCostMultiplier.set(2.0);
        RuneCurve.invalidate();
        // In ELDEN_RING mode the level-2 raw cost is 673, and the multiplier of 2 doubles it.
        assertEquals(2 * 673, RuneCurve.costToReach(2));
        assertEquals(2 * RuneCurve.erCostRaw(12), RuneCurve.costToReach(13));
        assertTrue(RuneCurve.erCostRaw(12) > Math.floor(0.1 * 93 * 93 + 1));

        BKConfig.COMMON.curveMode.set(RuneCurve.Mode.SOULS);
        BKConfig.COMMON.runeCostMultiplier.set(1.0);
        RuneCurve.invalidate();
        // The SOULS curve must never give a level that costs nothing.
        for (int level = 2; level <= 100; level++) assertTrue(RuneCurve.costToReach(level) >= 1, "level " + level);
        // In SOULS mode the running total to the cap is SoulsProgression.total with the configured
        // reference level and runes-per-xp factor.
        assertEquals(SoulsProgression.total(100, 100, BKConfig.COMMON.soulsReferenceLevel.get(),
                BKConfig.COMMON.soulsXpPerRune.get()), RuneCurve.totalToReach(100));
    }
}
