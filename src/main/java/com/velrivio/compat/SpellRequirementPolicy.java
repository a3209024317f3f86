/*
 * Stateless checks that classify spell casts and requirements. Each one answers false for null
 * string inputs instead of throwing.
 */
package com.velrivio.compat;

/** Pure optional-requirement predicates. */
public final class SpellRequirementPolicy {
    private SpellRequirementPolicy() {
    }

    public static boolean isWeaponArt(String namespace) {
        return "bks_weapon_arts".equals(namespace) || "weapon_arts".equals(namespace);
    }

    public static boolean isWeaponCast(String source, String slot,
            String spellId, String selectedSpellId) {
        // Needs the SWORD source, a hand slot, and a non-null spell id equal to the selected one;
        // a null selected id fails the final equals.
        return "SWORD".equals(source)
                && ("mainhand".equals(slot) || "offhand".equals(slot))
                && spellId != null && spellId.equals(selectedSpellId);
    }

    /** True for wheel-only spells that need not be equipped. */
    public static boolean isWeaponInscription(boolean mustEquip, boolean spellWheel) {
        return !mustEquip && spellWheel;
    }
}
