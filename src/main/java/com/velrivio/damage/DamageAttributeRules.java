package com.velrivio.damage;

/** Attribute names that count toward the summed damage factor. */
public final class DamageAttributeRules {
    private DamageAttributeRules() {
    }

    public static boolean matches(String path) {
        // Only the part after the last dot is compared; a path with no dot is used whole.
        String name = path.substring(path.lastIndexOf('.') + 1);
        return switch (name) {
            case "attack_damage", "damage_bonus", "crit_damage", "critical_damage",
                    "projectile_damage", "arrow_damage", "magic_damage",
                    "spell_damage", "spell_power" -> true;
            // Any prefixed spell power counts, e.g. "fire_spell_power".
            default -> name.endsWith("_spell_power");
        };
    }

    /** Scales base-plus-flat by the summed percents, clamped at total cancellation. */
    public static double calculate(
            double baseAndFlat, double basePercent, double totalPercent) {
        // For example, 10 with 0.2 and 0.3 gives 15. Percents summing below -1 give 0, never
        // negative damage.
        return baseAndFlat * Math.max(0.0D, 1.0D + basePercent + totalPercent);
    }
}
