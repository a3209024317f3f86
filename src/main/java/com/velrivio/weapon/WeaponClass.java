package com.velrivio.weapon;

import java.util.Locale;

/** The fixed weapon taxonomy, each class with its canonical attack speed. */
public enum WeaponClass {
    /**
     * Canonical speeds feed fromSpeed and normaliseSpeed; changing one moves the classification
     * boundaries.
     */
    DAGGER(2.0), SWORD(1.6), MACE(1.2), GREATSWORD(1.0), COLOSSAL(0.8), KATANA(1.6), RAPIER(1.8),
    SPEAR(1.4), HALBERD(1.0), AXE(1.2), GREATAXE(0.8), HAMMER(1.2), GREATHAMMER(0.8), SCYTHE(1.3),
    FIST(2.0), WHIP(1.6), STAFF(1.0), SEAL(1.0), CROSSBOW(1.0), BOW(1.0), GUN(1.0);

    public boolean isRanged() {
        return this == BOW || this == CROSSBOW || this == GUN;
    }

    /** The family this class is balanced as. */
    public WeaponClass balanceClass() {
        return switch (this) {
            // Each balance class maps to a class whose balance class is itself, so one call is
            // enough.
            case KATANA, RAPIER, SPEAR, SCYTHE, WHIP -> SWORD;
            case HALBERD -> GREATSWORD;
            case AXE, HAMMER, STAFF, SEAL -> MACE;
            case GREATAXE, GREATHAMMER -> COLOSSAL;
            case FIST -> DAGGER;
            case CROSSBOW -> BOW;
            default -> this;
        };
    }

    /** The five melee families used to classify items by speed. */
    public static final WeaponClass[] MELEE = {
        DAGGER, SWORD, MACE, GREATSWORD, COLOSSAL
    };

    /** The lowest attack speed a non-heavy class is normalised to. */
    public static final double SPEED_FLOOR = 0.8d;

    private final double canonicalSpeed;

    WeaponClass(double canonicalSpeed) {this.canonicalSpeed = canonicalSpeed;}

    public double canonicalSpeed() {
        return canonicalSpeed;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static WeaponClass byId(String id) {
        // Null or unknown ids give null.
        for (WeaponClass weaponClass : values()) if (weaponClass.id().equalsIgnoreCase(id)) return weaponClass;
        return null;
    }

    /**
     * Heavy classes snap to the nearer of the greatsword and colossal speeds; all others
     * keep their speed, floored at {@link #SPEED_FLOOR}.
     */
    public static double normaliseSpeed(WeaponClass weaponClass, double actual) {
        return switch (weaponClass.balanceClass()) {
            // Example: 0.9 is equally far from 1.0 and 0.8 and goes to greatsword speed.
            case GREATSWORD, COLOSSAL -> Math.abs(actual - GREATSWORD.canonicalSpeed) <= Math.abs(actual - COLOSSAL.canonicalSpeed)
                ? GREATSWORD.canonicalSpeed : COLOSSAL.canonicalSpeed;
            // Speeds above canonical are kept; only slow speeds are raised to the floor.
            default -> Math.max(SPEED_FLOOR, actual);
        };
    }

    /** Nearest melee family by canonical speed; ties go to the earlier family. */
    public static WeaponClass fromSpeed(double speed) {
        // Fallback only for a NaN speed, where no distance compares as smaller.
        WeaponClass nearest = COLOSSAL;
        double bestDistance = Double.MAX_VALUE;
        for (WeaponClass weaponClass : MELEE) {
            double distance = Math.abs(speed - weaponClass.canonicalSpeed);
            // The epsilon means a near-tie keeps the earlier family, so floating-point noise
            // cannot change the result.
            if (distance < bestDistance - 1.0E-9d) {
                bestDistance = distance;
                nearest = weaponClass;
            }
        }
        return nearest;
    }
}
