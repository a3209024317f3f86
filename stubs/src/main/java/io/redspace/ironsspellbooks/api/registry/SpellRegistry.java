// Stand-in for Iron's Spellbooks' SpellRegistry: spells by id, with the "none" spell for unknown ids.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private static final AbstractSpell NONE = new AbstractSpell(
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "none"),
            new SchoolType(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "none")),
            SpellRarity.COMMON, 1) {
    };
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();

    private SpellRegistry() {
    }

    public static AbstractSpell register(AbstractSpell spell) {
        SPELLS.put(spell.getSpellResource(), spell);
        return spell;
    }

    /** The registered spell, or the "none" spell when the id is unknown. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        return SPELLS.getOrDefault(id, NONE);
    }
}
