// Stand-in for Iron's Spellbooks' SpellRarity: the rarity tiers, lowest first.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY
}
