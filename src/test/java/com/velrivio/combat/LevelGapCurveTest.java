/*
 * Checks LevelGapCurve.factor: gaps of up to five levels either way give 1.0. Past that, the
 * expected values fit a shift of limit·d/(d+scale), where d is the distance beyond five.
 */
package com.velrivio.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LevelGapCurveTest {

    @Test
    void gapsWithinFiveLevelsAreNeutral() {
        for (int gap = -5; gap <= 5; gap++) {
            assertEquals(1.0, LevelGapCurve.factor(gap, true, false, 25), 1e-12);
        }
    }

    @Test
    void eachSideClimbsTowardItsOwnLimit() {
        // distance 3 with scale 3 is half the limit
        assertEquals(1.125, LevelGapCurve.factor(8, true, false, 3), 1e-12);
        // With the first flag false, the same half point lands below neutral: 1 − 0.15·0.5 =
        // 0.925.
        assertEquals(0.925, LevelGapCurve.factor(8, false, false, 3), 1e-12);
        double far = LevelGapCurve.factor(-10_000, false, false, 25);
        // d = 9995 makes the fraction about 0.9975, just short of 1 + 0.75.
        assertTrue(far < 1.75 && far > 1.74);
    }

    @Test
    void scaleBelowOneCountsAsOne() {
        assertEquals(LevelGapCurve.factor(7, true, false, 1), LevelGapCurve.factor(7, true, false, 0), 1e-12);
    }
}
