/*
 * Turns a weapon into Strength and Dexterity minimums. handlingClass maps an ER Animations item id
 * onto a heavier handling class by name family, dps derives damage per second from class, tier and
 * speed, and of scales that DPS by points per DPS and by per-class weights. The remaining
 * predicates match exact legacy config entries.
 */
package com.velrivio.weapon;

import com.velrivio.stat.Stat;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Physical requirements are calculated from the weapon archetype and its DPS, split into
 * Strength and Dexterity by per-class weights.
 */
public final class PhysicalRequirements {
    /** Base "points of requirement" demanded per point of DPS at 1.0 weighting. */
    public static final double DEFAULT_POINTS_PER_DPS = 1.75;

    private PhysicalRequirements() {
    }

    /** Weighted requirements for a class and DPS at an explicit scaling and cap. */
    public static Map<Stat, Integer> of(WeaponClass handling, double dps, int cap, double pointsPerDps) {
        // Non-finite or non-positive DPS, scaling or cap yields the empty map rather than a
        // clamped or NaN requirement.
        if (!Double.isFinite(dps) || dps <= 0 || !Double.isFinite(pointsPerDps)
                || pointsPerDps <= 0 || cap <= 0) {
            return Map.of();
        }
        double strengthWeight;
        double dexterityWeight;
        // Strength and Dexterity weights per class. Example: GREATAXE at 20 DPS and 1.75 points
        // gives a demand of 35, so Strength 35 and Dexterity 14, and both are kept.
        switch (handling) {
            case COLOSSAL -> {
                strengthWeight = 1.0;
                dexterityWeight = 0.55;
            }
            case GREATAXE -> {
                strengthWeight = 1.0;
                dexterityWeight = 0.4;
            }
            case GREATHAMMER -> {
                strengthWeight = 1.05;
                dexterityWeight = 0.35;
            }
            case GREATSWORD, HALBERD -> {
                strengthWeight = 0.9;
                dexterityWeight = 0.6;
            }
            case AXE, HAMMER, MACE -> {
                strengthWeight = 0.85;
                dexterityWeight = 0.4;
            }
            case SWORD -> {
                strengthWeight = 0.65;
                dexterityWeight = 0.6;
            }
            case KATANA -> {
                strengthWeight = 0.5;
                dexterityWeight = 0.7;
            }
            case SPEAR -> {
                strengthWeight = 0.65;
                dexterityWeight = 0.7;
            }
            case DAGGER, RAPIER -> {
                strengthWeight = 0.4;
                dexterityWeight = 0.75;
            }
            case SCYTHE -> {
                strengthWeight = 0.6;
                dexterityWeight = 0.75;
            }
            case FIST -> {
                strengthWeight = 0.55;
                dexterityWeight = 0.55;
            }
            case WHIP -> {
                strengthWeight = 0.35;
                dexterityWeight = 0.8;
            }
            case BOW, CROSSBOW, GUN -> {
                strengthWeight = 0.5;
                dexterityWeight = 0.75;
            }
            case STAFF, SEAL -> {
                strengthWeight = 0.35;
                dexterityWeight = 0.3;
            }
            // Any class not named above throws instead of silently producing a zero requirement.
            default -> throw new IllegalArgumentException("Unknown handling class " + handling);
        }
        // Example: SWORD at 10 DPS gives a demand of 17.5, so Strength rounds 11.375 to 11 and
        // Dexterity rounds 10.5 to 11. meaningfulOnly drops both because neither exceeds 12, so
        // the result is empty.
        double demand = dps * pointsPerDps;
        return EquipmentRequirements.meaningfulOnly(Map.of(Stat.STRENGTH, bounded(demand * strengthWeight, cap),
                Stat.DEXTERITY, bounded(demand * dexterityWeight, cap)));
    }

    /**
     * Rounds to the nearest point, then clamps into the range 1 to cap.
     */
    private static int bounded(double requirement, int cap) {
        return (int) Math.max(1, Math.min(cap, Math.round(requirement)));
    }

    /** The weapon-handling lane implied by an ER Animations item before DPS weighting. */
    public static WeaponClass handlingClass(String id, WeaponClass fallback) {
        // Null ids and ids from any other namespace keep the caller's fallback.
        if (id == null || !id.startsWith("er_animations:")) {
            return fallback;
        }
        String base = id.substring("er_animations:".length());
        // Checks run top to bottom and the first match wins. "colossal" matches anywhere in the
        // path, while the other roots must match by family.
        if (family(base, "zweihander") || base.contains("colossal")) {
            return WeaponClass.COLOSSAL;
        }
        if (family(base, "crescent_moon_axe") || family(base, "greataxe")) {
            return WeaponClass.GREATAXE;
        }
        if (family(base, "brick_hammer")) {
            return WeaponClass.GREATHAMMER;
        }
        if (family(base, "bastard_sword") || family(base, "dismounter")
                || family(base, "bloodhounds_fang") || family(base, "hefty_scimitar")) {
            return WeaponClass.GREATSWORD;
        }
        return fallback;
    }

    /**
     * Matches the root exactly or the root followed by an underscore, so "greataxe_of_x" matches
     * "greataxe" but "greataxes" does not.
     */
    private static boolean family(String path, String root) {
        return path.equals(root) || path.startsWith(root + "_");
    }

    /** Whether the entries are exactly the legacy exemption list. */
    public static boolean legacyExemptions(List<? extends String> entries) {
        // List equality depends on order and exact spelling, so a reordered or extended list is
        // not treated as the legacy one.
        return entries.equals(List.of("minecraft:*", "er_animations:bastard_sword",
                "er_animations:lordsworns_greatsword", "er_animations:claymore",
                "er_animations:knights_greatsword", "er_animations:uchigatana"));
    }

    /** Whether the entries are exactly the legacy override list. */
    public static boolean legacyOverrides(List<? extends String> entries) {
        // Only a single-entry list with exactly this override counts as legacy.
        return entries.equals(List.of("er_animations:greatsword_of_solitude=str:60"));
    }

    /** ER Animations items keep their own damage unless a tier is given explicitly. */
    public static boolean keepsNativeDamage(String id, boolean explicitTier) {
        // True only for ER Animations ids when no explicit tier was supplied.
        return id != null && id.startsWith("er_animations:") && !explicitTier;
    }

    /** Whether the entry is one of the legacy material-tier entries. */
    public static boolean legacyMaterialTier(String entry) {
        // Surrounding whitespace is ignored, but the match is otherwise exact and case-sensitive.
        return switch (entry.trim()) {
            case "er_animations:uchigatana=sword:netherite",
                    "er_animations:uchigatana=katana:netherite",
                    "er_animations:knights_greatsword=greatsword:netherite",
                    "er_animations:flamberge=greatsword:netherite",
                    "er_animations:forked_greatsword=greatsword:netherite",
                    "er_animations:gargoyles_greatsword=greatsword:runic",
                    "er_animations:banished_knights_greatsword=greatsword:runic",
                    "er_animations:executioners_greatsword=greatsword:heavy_runic" -> true;
            default -> false;
        };
    }

    /** DPS of a class at a tier; ranged weapons use the sword's damage at its canonical speed. */
    public static double dps(WeaponClass weaponClass, WeaponTier tier, double speed) {
        // Ranged classes ignore their own class and the given speed, borrowing sword damage at the
        // sword's canonical speed. Melee classes multiply their tier damage by the normalised
        // speed.
        return weaponClass.isRanged() ? tier.damageFor(WeaponClass.SWORD) * WeaponClass.SWORD.canonicalSpeed()
                : tier.damageFor(weaponClass) * WeaponClass.normaliseSpeed(weaponClass, speed);
    }
}
