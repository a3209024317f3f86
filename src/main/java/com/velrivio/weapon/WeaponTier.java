package com.velrivio.weapon;

import java.util.Locale;

/**
 * The eight weapon tiers, each with a base damage per balance class.
 */
public enum WeaponTier {
    IRON(9.0, 7.5, 7.0, 6.0, 4.5),
    DIAMOND(10.5, 9.0, 8.0, 7.0, 5.0),
    NETHERITE(12.0, 10.0, 9.0, 8.0, 6.0),
    MAGICAL_RUNIC(12.0, 10.0, 9.0, 8.0, 6.0),
    RUNIC(13.0, 11.0, 10.0, 8.5, 6.5),
    HEAVY_RUNIC(14.0, 12.0, 11.0, 9.0, 7.0),
    LEGENDARY(14.0, 12.0, 11.0, 9.0, 7.0),
    HEAVY_LEGENDARY(17.0, 14.0, 13.0, 11.0, 8.0);

    private final double colossal;
    private final double greatsword;
    private final double mace;
    private final double sword;
    private final double dagger;

    WeaponTier(double colossal, double greatsword, double mace, double sword, double dagger) {
        this.colossal = colossal;
        this.greatsword = greatsword;
        this.mace = mace;
        this.sword = sword;
        this.dagger = dagger;
    }

    /** The base damage this tier deals for the given class's balance class. */
    public double damageFor(WeaponClass weaponClass) {
        // BOW and GUN fall back to the sword column, so ranged classes share sword damage for
        // every tier.
        return switch (weaponClass.balanceClass()) {
            case COLOSSAL -> colossal;
            case GREATSWORD -> greatsword;
            case MACE -> mace;
            case SWORD, BOW, GUN -> sword;
            case DAGGER -> dagger;
            // Reached only if a balance class outside the five columns is added; each new one
            // needs its own case here.
            default -> throw new IllegalArgumentException("No balance class for " + weaponClass);
        };
    }

    public String id() {
        // Locale.ROOT keeps the id stable on locales whose lowercasing differs, since ids are used
        // in translation keys.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Parses an id back to the enum, or null if none matches. */
    public static WeaponTier byId(String name) {
        for (WeaponTier tier : values()) {
            if (tier.id().equalsIgnoreCase(name)) {
                return tier;
            }
        }
        // Callers must handle null; an unknown or null id never falls back to a default tier.
        return null;
    }

    /** The highest tier whose damage for the class does not exceed the given damage; IRON at least. */
    public static WeaponTier fromDamage(WeaponClass weaponClass, double damage) {
        // Starting at IRON means damage below every tier still yields IRON, never null.
        WeaponTier best = IRON;
        for (WeaponTier tier : values()) {
            // magical and legendary share another tier's numbers — never auto-picked here
            if (tier == MAGICAL_RUNIC || tier == LEGENDARY) {
                continue;
            }
            // The 1e-9 slack keeps a damage equal to a tier's value from losing to rounding.
            // Example: a sword at 8.0 picks NETHERITE, and at 8.4 it still does, since RUNIC needs
            // 8.5.
            if (damage + 1e-9 >= tier.damageFor(weaponClass)) {
                best = tier;
            }
        }
        return best;
    }
}
