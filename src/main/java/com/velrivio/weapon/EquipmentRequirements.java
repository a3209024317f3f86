package com.velrivio.weapon;

import com.velrivio.stat.Stat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Small helpers shared by weapon and armour requirement sources. */
public final class EquipmentRequirements {
    private EquipmentRequirements() {
    }

    /** Only the requirements above 12, as an immutable map (empty when none remain). */
    public static Map<Stat, Integer> meaningfulOnly(Map<Stat, Integer> requirements) {
        // EnumMap keeps the kept entries in Stat order whatever map type was passed in.
        Map<Stat, Integer> kept = new EnumMap<>(Stat.class);
        requirements.forEach((stat, minimum) -> {
            // Strictly greater: a requirement of exactly 12 is dropped.
            if (minimum > 12) {
                kept.put(stat, minimum);
            }
        });
        return kept.isEmpty() ? Map.of() : Collections.unmodifiableMap(kept);
    }
}
