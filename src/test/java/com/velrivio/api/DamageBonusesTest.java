/*
 * Drives DamageBonuses with a Hit that keeps each category's bonus and the tracked flat and last
 * amounts in plain fields, then checks the running amount after each call. The second part turns
 * additiveDamageCategories off and reloads through Mobs.reloadConfig. The finally block restores
 * both, because the mod boots once per JVM and later tests share its config.
 */
package com.velrivio.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.config.BKConfig;
import com.velrivio.mob.Mobs;

/** Additive damage categories on an event that carries them (as the DamageCategoryEventMixin makes the hit event do). */
class DamageBonusesTest {

    @TempDir
    Path dir;

    /** The per-hit state the mixin adds to LivingIncomingDamageEvent. */
    static final class Hit implements DamageCategoryAccess {
        /**
         * Four slots, indices 0 to 3. Category 7 below returns 18 without an array error, so apply
         * neither reads nor writes an index outside them.
         */
        final double[] bonus = new double[4];
        float flat;
        float last;

        @Override
        public double velrivio$getBonus(int category) {
            return bonus[category];
        }

        @Override
        public void velrivio$setBonus(int category, double value) {
            bonus[category] = value;
        }

        @Override
        public float velrivio$flat() {
            return flat;
        }

        @Override
        public float velrivio$lastAmount() {
            return last;
        }

        @Override
        public void velrivio$track(float flat, float lastAmount) {
            this.flat = flat;
            this.last = lastAmount;
        }
    }

    @Test
    void bonusesOfACategoryAddUpAndTheWeaponsFlatPartStaysOutOfThem() {
        try (Session session = new Session(dir)) {
            Hit hit = new Hit();
            // 10 × (1 + 0.2) = 12, with the 0.2 stored in slot 0 for the next call of the same
            // category.
            float amount = DamageBonuses.apply(hit, 10f, 0, 0.2); // 12
            amount = DamageBonuses.addWeaponScaling(hit, amount, 3f); // 15, of which 3 flat
            amount = DamageBonuses.apply(hit, amount, 0, 0.3); // 10 × (1 + 0.2 + 0.3) + 3
            assertEquals(18f, amount, 1e-4);
            assertEquals(18f, DamageBonuses.apply(hit, amount, 7, 0.5)); // no such category
            // A NaN bonus leaves the amount as it was instead of turning it into NaN.
            assertEquals(18f, DamageBonuses.apply(hit, amount, 0, Double.NaN));
            amount = DamageBonuses.apply(hit, amount, 3, 0.5); // a reduction halves it all
            assertEquals(9f, amount, 1e-4);
            assertEquals(5f, DamageBonuses.weaponScalingBasis(hit, amount), 1e-4); // 10, halved

            try {
                // The new setting is picked up through Mobs.reloadConfig before the next apply.
                BKConfig.COMMON.additiveDamageCategories.set(false);
                Mobs.reloadConfig();
                Hit separate = new Hit();
                // Separate categories multiply in turn, 10 × 1.2 × 1.3 = 15.6, where the additive
                // rule gave 10 × 1.5 = 15.
                assertEquals(10f * 1.2f * 1.3f,
                        DamageBonuses.apply(separate, DamageBonuses.apply(separate, 10f, 0, 0.2), 0, 0.3), 1e-4);
            } finally {
                // Restored even when an assertion fails, so later tests see additive categories
                // again.
                BKConfig.COMMON.additiveDamageCategories.set(true);
                Mobs.reloadConfig();
            }
        }
    }
}
