/*
 * Builds a class's starting spellbook using Iron's Spellbooks spells. Whether that API is usable
 * is probed once by reflection and cached. The direct API calls live in the nested Bridge class,
 * so its Iron's types are linked only when Bridge runs, after the probe passes. Every failure is
 * appended to the caller's problem list. Unusable spells are skipped, but the book is still
 * returned; a missing book item or a bad spell count returns EMPTY.
 */
package com.velrivio.classes;

import com.velrivio.VelriVio;
import com.velrivio.spell.SpellRules;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Builds a class's starting Iron's spellbook, checking the level and school
 *  of every inscribed spell. */
public final class ClassSpellbooks {
    /**
     * null means not yet probed; once set, the cached result is returned without probing again.
     */
    private static Boolean available;

    private ClassSpellbooks() {}

    // Probes the needed Iron's Spellbooks API by reflection so a missing or
    // changed version is reported as a problem instead of crashing.
    private static boolean available() {
        if (available != null) return available;
        // Caching false here means a mod that is absent stays absent for the whole session.
        if (!ModList.get().isLoaded("irons_spellbooks")) return available = false;
        try {
            ClassLoader loader = ClassSpellbooks.class.getClassLoader();
            Class<?> containerType = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer", false, loader);
            // getMethod requires these exact parameter types, so a signature change throws
            // NoSuchMethodException and the probe reports the API as unavailable.
            containerType.getMethod("create", int.class, boolean.class, boolean.class);
            containerType.getMethod("set", ItemStack.class, containerType);
            containerType.getMethod("mutableCopy");

            Class<?> spellType = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell", false, loader);
            Class<?> mutableType = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable", false, loader);
            mutableType.getMethod("addSpell", spellType, int.class, boolean.class);
            mutableType.getMethod("toImmutable");
            Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry", false, loader)
                    .getMethod("getSpell", ResourceLocation.class);
            return available = true;
        } catch (ReflectiveOperationException | LinkageError error) {
            VelriVio.LOGGER.warn("Class spellbook API unavailable: {}", error.toString());
            return available = false;
        }
    }

    public static ItemStack create(StartingClasses.Definition definition, List<String> problems) {
        if (!available()) {
            problems.add("Requires compatible Iron's Spellbooks");
            return ItemStack.EMPTY;
        }
        try {
            return Bridge.create(definition, problems);
        } catch (LinkageError error) {
            // A failure during real use flips the cache to false, so later calls report the
            // problem without entering Bridge again.
            available = false;
            VelriVio.LOGGER.warn("Class spellbook API rejected operation: {}", error.toString());
            problems.add("Iron's Spellbooks API incompatible");
            return ItemStack.EMPTY;
        }
    }

    private static final class Bridge {
        static ItemStack create(StartingClasses.Definition definition, List<String> problems) {
            ItemStack book = StartingClasses.item("irons_spellbooks:copper_spell_book");
            if (book.isEmpty()) {
                problems.add("Flimsy Journal missing");
                return book;
            }
            JsonArray spellList = definition.starter().getAsJsonArray("spells");
            // Zero or more than three spells rejects the whole book by returning EMPTY, not a
            // partial book.
            if (spellList.size() < 1 || spellList.size() > 3) {
                problems.add("Choose 1–3 starting spells");
                return ItemStack.EMPTY;
            }
            // A mutable copy is needed because spells can only be added to the mutable container;
            // the container created with 5 and both flags true only seeds it.
            ISpellContainerMutable spells = ISpellContainer.create(5, true, true).mutableCopy();
            SpellRules.Values rules = SpellRules.values();
            for (JsonElement raw : spellList) {
                JsonObject row = raw.getAsJsonObject();
                ResourceLocation id = ResourceLocation.tryParse(row.get("id").getAsString());
                AbstractSpell spell = id == null ? null : SpellRegistry.getSpell(id);
                // A lookup that returns a spell with a different resource id counts as missing, so
                // an unknown id cannot slip through as some other spell.
                if (spell == null || !spell.getSpellResource().equals(id)) {
                    problems.add("Missing spell: " + id);
                    continue;
                }
                int level = row.get("level").getAsInt();
                // The school id's path must equal definition.school(). For example, a spell of
                // school irons_spellbooks:fire fits only a class whose school is "fire".
                if (level != 1 || !spell.getSchoolType().getId().getPath().equals(definition.school())) {
                    problems.add("Spell differs from starting school: " + id);
                    continue;
                }
                Stat required = SpellRules.statFor(spell.getSchoolType().getId());
                // An explicit per-spell requirement wins. Otherwise the minimum is computed from
                // the rarity ordinal at this level, the rule bases, Stats.base() + 5 and the cap.
                int minimum = rules.requirements().getOrDefault(id, SpellRules.requirement(
                        spell.getRarity(level).ordinal(), level, rules.rarityBase(),
                        rules.perCastLevel(), Stats.base() + 5, rules.cap()));
                // An unmet stat requirement is only reported; the spell is still inscribed below.
                if (rules.enabled() && required != null && definition.stats().get(required) < minimum) {
                    problems.add("Starting stats do not meet spell " + id);
                }
                if (!spells.addSpell(spell, level, false)) {
                    problems.add("Could not inscribe " + id);
                }
            }
            // The immutable container is written to the book even when some spells were skipped,
            // so the book holds only the spells that were added.
            ISpellContainer.set(book, spells.toImmutable());
            return book;
        }
    }
}
