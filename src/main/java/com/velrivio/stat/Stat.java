package com.velrivio.stat;

import java.util.Locale;

/**
 * The eight stats.
 */
public enum Stat {
    VIGOR("vigor"),
    ENDURANCE("endurance"),
    MIND("mind"),
    STRENGTH("strength"),
    DEXTERITY("dexterity"),
    FAITH("faith"),
    INTELLIGENCE("intelligence"),
    ARCANE("arcane");

    private final String id;

    Stat(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Title-case name for screens. */
    public String displayName() {
        // Requires a non-empty id, which holds for all eight constants.
        return id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1);
    }

    /** Three letters, for tight contexts. */
    public String shortName() {
        // The switch covers every constant, so adding a stat without a short name fails to
        // compile.
        return switch (this) {
            case VIGOR -> "VIG";
            case ENDURANCE -> "END";
            case MIND -> "MND";
            case STRENGTH -> "STR";
            case DEXTERITY -> "DEX";
            case FAITH -> "FTH";
            case INTELLIGENCE -> "INT";
            case ARCANE -> "ARC";
        };
    }

    /** Lookup by id, case-insensitive. {@code null} when it is not one of the eight. */
    public static Stat byId(String name) {
        for (Stat s : VALUES) {
            // equalsIgnoreCase returns false for null, so a null name yields null.
            if (s.id.equalsIgnoreCase(name)) return s;
        }
        return null;
    }

    /** Cached enum values — {@link #values()} copies every call. */
    public static final Stat[] VALUES = values();
}
