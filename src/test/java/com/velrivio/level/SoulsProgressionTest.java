/*
 * Tests SoulsProgression's static helpers. These are the reference cost table and its running
 * total, mapping a player's level against a cap onto the reference level, the reward multiplier
 * that ramps with level, and parsing per-entity factor strings. Every call here is a pure function
 * of its arguments, so no config or world is set up.
 */
package com.velrivio.level;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SoulsProgressionTest {

    @Test
    void referenceTableFollowsItsFormula() {
        assertEquals(0, SoulsProgression.referenceCost(0));
        assertEquals(673, SoulsProgression.referenceCost(1));
        assertEquals(2857, SoulsProgression.referenceCost(20));
        assertEquals(0.0, SoulsProgression.referenceTotal(1), 1e-9);
        // A fractional level is accepted, and its total is checked exactly.
        assertEquals(1017.5, SoulsProgression.referenceTotal(2.5), 1e-9);
        // clamped to the table's 713 rows
        assertEquals(SoulsProgression.referenceTotal(713), SoulsProgression.referenceTotal(900), 1e-9);
    }

    @Test
    void capIsMappedOntoTheReferenceLevel() {
        assertEquals(0, SoulsProgression.total(1, 100, 125, 1.0));
        // Worked case: level 100 of a cap of 100 lands on reference level 125, so the total is
        // that level's reference total, rounded.
        assertEquals(Math.round(SoulsProgression.referenceTotal(125)), SoulsProgression.total(100, 100, 125, 1.0));
        // Levels past the cap are charged as the cap.
        assertEquals(SoulsProgression.total(100, 100, 125, 1.0), SoulsProgression.total(150, 100, 125, 1.0));
        // The last argument scales the total, so 0.5 halves it before rounding.
        assertEquals(Math.round(SoulsProgression.referenceTotal(125) * 0.5), SoulsProgression.total(100, 100, 125, 0.5));
    }

    @Test
    void rewardRampsAndSaturates() {
        // The multiplier starts at 1 at level 0 and reaches the late value of 9.75 at the
        // reference level of 125.
        assertEquals(1.0, SoulsProgression.rewardMultiplier(0, 125, 9.75, 1), 1e-12);
        assertEquals(9.75, SoulsProgression.rewardMultiplier(125, 125, 9.75, 1), 1e-12);
        // a late multiplier below 1 never lowers the reward
        assertEquals(1.0, SoulsProgression.rewardMultiplier(125, 125, 0.5, 1), 1e-12);
        // A zero base reward stays zero at any level or factor.
        assertEquals(0, SoulsProgression.scaledReward(0, 2.0, 50, 125, 9.75, 1));
        // At level 0 the multiplier is 1, so the reward is just 10 × 2.0 = 20.
        assertEquals(20, SoulsProgression.scaledReward(10, 2.0, 0, 125, 9.75, 1));
        // A product far beyond int range saturates at Integer.MAX_VALUE instead of wrapping.
        assertEquals(Integer.MAX_VALUE, SoulsProgression.scaledReward(Integer.MAX_VALUE, 1000, 125, 125, 9.75, 1));
    }

    @Test
    void exactFactorWinsOverNamespaceAndBadEntriesAreSkipped() {
        // The skipped entries are "=3" (no id), "oops" (not a number), "-1" (negative) and
        // "other:*" (no value). The husk therefore falls back to the namespace wildcard, and
        // "other:thing" falls back to 1.0.
        List<String> factors = List.of("minecraft:*=0.5", "minecraft:zombie=2.0", "=3", "minecraft:zombie=oops",
                "minecraft:husk=-1", "other:*");
        assertEquals(2.0, SoulsProgression.entityFactor("minecraft:zombie", factors), 1e-12);
        assertEquals(0.5, SoulsProgression.entityFactor("minecraft:husk", factors), 1e-12);
        assertEquals(1.0, SoulsProgression.entityFactor("other:thing", factors), 1e-12);
    }
}
