/*
 * Runs a game with Iron's Spellbooks declared and checks how the stats hook into it. Faith gates
 * casts and scales spell damage, and Mind raises maximum mana. Spellbook tooltips list the Faith
 * their spells need. The caster starting classes hand out an inscribed spellbook and a ring. The
 * helpers post the mod's own events onto the event bus and read the outcome from the event, so no
 * real casting happens.
 */
package com.velrivio.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.velrivio.Session;
import com.velrivio.classes.StartingClasses;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Iron's Spellbooks declared present: cast gate, damage scaling, requirement tooltip, Mind -> mana, class spellbooks. */
class IronsSpellbooksTest {
    static {
        // Set in the static block so it is in place before the first Session boots the game.
        OtherMods.declare("irons_spellbooks");
    }

    /** Registered by Iron's Spellbooks when the game starts. */
    static AbstractSpell firebolt() {
        return SpellRegistry.getSpell(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "firebolt"));
    }

    @TempDir
    Path dir;

    /**
     * Posts a pre-cast event for firebolt at the given spell level and source. Returns true when a
     * handler cancelled it, meaning the cast was refused.
     */
    static boolean cast(ServerPlayer player, int level, CastSource source) {
        return NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, firebolt().getSpellId(), level, firebolt().getSchoolType(), source)).isCanceled();
    }

    /**
     * Posts a fire spell damage event of 10 from the player at itself and returns the amount after
     * handlers; 10 back means no scaling.
     */
    static float hit(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new SpellDamageEvent(new SpellDamageSource(
                Holder.direct(new DamageType("irons_spellbooks.fire", 0f)), player, player, firebolt()), 10f)).getAmount();
    }

    @Test
    void castsAreGatedByFaithAndSpellDamageAndManaGrowWithStats() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            Holder<Attribute> mana = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "max_mana")).orElseThrow();
            s.tick(20);
            assertEquals(100, player.getAttributeValue(mana));
            assertFalse(cast(player, 1, CastSource.SPELLBOOK), "a common spell asks nothing");
            // A level-4 firebolt counts as uncommon and is refused at the starting Faith, and the
            // player is told the 24-Faith requirement.
            assertTrue(cast(player, 4, CastSource.SPELLBOOK), "level 4 is uncommon");
            assertTrue(s.told().contains("Casting this spell requires 24 Faith."));
            // The same cast from a MOB source is let through.
            assertFalse(cast(player, 4, CastSource.MOB));
            assertEquals(10f, hit(player));

            // After these commands the level-4 scroll cast passes, so Faith now meets 24. The
            // command output doubles as the failure message.
            String out = s.run("velrivio runes 20000", "velrivio stat faith 14", "velrivio stat mind 4");
            s.tick(20);
            assertFalse(cast(player, 4, CastSource.SCROLL), out);
            assertTrue(hit(player) > 10f, "Faith above the base scales fire spells");
            assertEquals(120, player.getAttributeValue(mana), "Mind 14");
            // A respec gives back the points, and after the ticks mana is back at 100.
            out = s.run("velrivio runes 3000", "velrivio respec");
            s.tick(20);
            assertEquals(100, player.getAttributeValue(mana), out);
        }
    }

    @Test
    void aSpellbookListsItsSpellsRequirementsInTheTooltip() {
        try (Session s = new Session(dir)) {
            ItemStack book = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "copper_spell_book")));
            // A five-slot container holding firebolt at level 4, the level that needs 24 Faith
            // above.
            var spells = ISpellContainer.create(5, true, true).mutableCopy();
            spells.addSpell(firebolt(), 4, false);
            ISpellContainer.set(book, spells.toImmutable());
            List<Component> lines = new ArrayList<>();
            NeoForge.EVENT_BUS.post(new ItemTooltipEvent(book, s.player(), lines, TooltipFlag.NORMAL, net.minecraft.world.item.Item.TooltipContext.EMPTY));
            // The requirement line is expected to be the only line the handlers add to the empty
            // list.
            assertEquals(List.of("Requires: FTH 24"), lines.stream().map(Component::getString).toList());
        }
    }

    /** Karla of the roster with another spell list. */
    static StartingClasses.Definition karla(String spells) {
        StartingClasses.Definition karla = StartingClasses.get("karla");
        return new StartingClasses.Definition(karla.id(), karla.name(), karla.level(), karla.stats(), karla.loadout(),
                JsonParser.parseString("{\"kind\":\"spellbook\",\"spells\":" + spells + "}").getAsJsonObject(),
                karla.curio(), karla.school(), karla.requiredMods());
    }

    @Test
    void theCasterClassesAreOfferedAndStartWithAnInscribedSpellbookOfTheirSchoolAndTheRing() {
        try (Session s = new Session(dir)) {
            List<String> offered = StartingClasses.available().stream().map(r -> r.definition().id()).toList();
            assertTrue(offered.containsAll(List.of("black_witch", "karla")), offered.toString());
            assertTrue(s.run("bkclass choose karla").contains("Selected Karla."));
            // The loop keeps only Iron's Spellbooks items, in slot order, and remembers the spell
            // container among them.
            List<String> items = new ArrayList<>();
            ISpellContainer spells = null;
            for (ItemStack stack : s.player().getInventory().items) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (!id.getNamespace().equals("irons_spellbooks")) continue;
                items.add(id.getPath());
                if (ISpellContainer.isSpellContainer(stack)) spells = ISpellContainer.get(stack);
            }
            assertEquals(List.of("copper_spell_book", "mana_ring"), items);
            assertEquals(List.of("irons_spellbooks:firebolt", "irons_spellbooks:fire_breath"), Arrays.stream(spells.getAllSpells())
                    .filter(slot -> slot != null).map(slot -> slot.getSpell().getSpellId()).toList());

            // Each resolve below changes one thing and expects exactly that problem: a spell off
            // the class's school, an id with no registered spell, and an empty list.
            assertEquals(List.of("Spell differs from starting school: irons_spellbooks:firebolt"), StartingClasses.resolve(
                    karla("[{\"id\":\"irons_spellbooks:firebolt\",\"level\":2}]")).problems());
            assertEquals(List.of("Missing spell: irons_spellbooks:blood_slash"), StartingClasses.resolve(
                    karla("[{\"id\":\"irons_spellbooks:blood_slash\",\"level\":1}]")).problems());
            assertEquals(List.of("Choose 1–3 starting spells"), StartingClasses.resolve(karla("[]")).problems());
            // a class that requires other mods is in the roster only while all of them are loaded
            StartingClasses.Definition k = StartingClasses.get("karla");
            String out = "This class is not part of the current roster.";
            // Only Iron's Spellbooks is declared here, so a class needing just it stays in the
            // roster. Adding waystones makes the roster error the single problem.
            assertFalse(StartingClasses.resolve(new StartingClasses.Definition(k.id(), k.name(), k.level(), k.stats(), k.loadout(),
                    k.starter(), k.curio(), k.school(), List.of("irons_spellbooks"))).problems().contains(out));
            assertEquals(List.of(out), StartingClasses.resolve(new StartingClasses.Definition(k.id(), k.name(), k.level(), k.stats(),
                    k.loadout(), k.starter(), k.curio(), k.school(), List.of("irons_spellbooks", "waystones"))).problems());
        }
    }
}
