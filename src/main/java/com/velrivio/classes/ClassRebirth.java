package com.velrivio.classes;

import com.velrivio.level.LevelData;
import com.velrivio.stat.Stat;

import java.util.Objects;

/** Transaction for a Rebirth Orb. It rewrites the opening class and refunds
 *  allocated stats; Champion level is kept. */
public final class ClassRebirth {
    private ClassRebirth() {}

    /**
     * Throws IllegalArgumentException before any change. The stats array needs one entry per Stat,
     * each from 1 to 99, summing to 79 + level.
     */
    public static void apply(LevelData data, String classId, int level, int[] stats) {
        Objects.requireNonNull(data, "data");
        if (classId == null || classId.isBlank() || level < 1 || stats == null
                || stats.length != Stat.VALUES.length) {
            throw new IllegalArgumentException("Invalid rebirth class");
        }
        long newSum = 0L;
        for (int value : stats) {
            if (value < 1 || value > 99) throw new IllegalArgumentException("Invalid rebirth starting stat");
            newSum += value;
        }
        // Reject mismatched starter stats before mutating the character.
        if (newSum != 79L + level) {
            throw new IllegalArgumentException("Rebirth class stats do not match its starting level");
        }
        long oldSum = 0L, allocated = 0L;
        for (Stat stat : Stat.VALUES) {
            oldSum += data.classBase(stat, 10);
            allocated += data.getAllocated(stat);
        }
        int oldLevel = data.getLevel();
        // The opening class sets a floor, not a cap; a higher level is kept.
        int targetLevel = Math.max(oldLevel, level);
        // Points the character holds versus points its level and Champion level
        // have earned; the larger one is refunded against the new class.
        long actualBudget = allocated + data.getStatPoints() + oldSum - 80L;
        long earnedBudget = oldLevel - 1L + data.getChampionLevel();
        long budget = Math.max(actualBudget, earnedBudget);
        // Worked example: budget 20, old level 5, and a level 9 class whose stats sum to 88 give
        // 20 + 4 - 8 = 16 free points.
        long remaining = budget + ((long) targetLevel - oldLevel) - (newSum - 80L);
        // The result is clamped to 0..Integer.MAX_VALUE. A negative remainder grants no points.
        int statPoints = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, remaining));

        data.setStartingClass(classId, stats);
        data.setLevel(targetLevel);
        // Every allocation is cleared; the points come back through setStatPoints.
        for (Stat stat : Stat.VALUES) data.setAllocated(stat, 0);
        data.setStatPoints(statPoints); data.markVanillaLevelAdopted();
    }
}
