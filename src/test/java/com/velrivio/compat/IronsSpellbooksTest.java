package com.velrivio.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.velrivio.Session;
import com.velrivio.classes.StartingClasses;
import com.velrivio.stat.Stat;
import com.velrivio.stat.StatEffects;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Iron's Spellbooks declared present: cast gate, damage scaling, requirement tooltip, Mind -> mana, class spellbooks. */
class IronsSpellbooksTest {
    static final ResourceLocation MAX_MANA = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "max_mana");
    static final SchoolType FIRE = new SchoolType(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "fire"));
    static AbstractSpell fireball;

    @TempDir
    Path dir;

    /** What Iron's Spellbooks brings at start: the mod's presence, its mana attribute, items and a spell. */
    @BeforeEach
    void ironsSpellbooksPresent() {
        ModList.setPresentMods(Set.of("irons_spellbooks"));
        ISBCompat.registerIfPresent(); // as VelriVio's constructor does; the bus registers the handlers once
        if (!BuiltInRegistries.ATTRIBUTE.containsKey(MAX_MANA)) {
            Attribute mana = Registry.register(BuiltInRegistries.ATTRIBUTE, MAX_MANA,
                    new RangedAttribute("attribute.irons_spellbooks.max_mana", 100, 0, 1_000_000));
            DefaultAttributes.add(EntityType.PLAYER, BuiltInRegistries.ATTRIBUTE.wrapAsHolder(mana), 100);
            for (String item : List.of("copper_spell_book", "mana_ring"))
                Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", item),
                        new Item(new Item.Properties()));
            fireball = SpellRegistry.register(new AbstractSpell(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "fireball"),
                    FIRE, SpellRarity.UNCOMMON, 10) {});
        }
        StatEffects.invalidate(); // the attribute came after the first lookup, which is cached
    }

    @AfterEach
    void restore() {
        ModList.setPresentMods(Set.of());
    }

    static boolean cast(ServerPlayer player, int level, CastSource source) {
        return NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, fireball.getSpellId(), level, FIRE, source)).isCanceled();
    }

    @Test
    void castsAreGatedByFaithAndSpellDamageAndManaGrowWithStats() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            s.tick(20);
            assertEquals(100, player.getAttributeValue(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(BuiltInRegistries.ATTRIBUTE.get(MAX_MANA))));
            assertTrue(cast(player, 1, CastSource.SPELLBOOK));
            assertTrue(s.told().contains("Casting this spell requires 15 Faith."));
            assertFalse(cast(player, 1, CastSource.MOB));
            SpellDamageEvent hit = NeoForge.EVENT_BUS.post(new SpellDamageEvent(new SpellDamageSource(
                    Holder.direct(new DamageType("irons_spellbooks.fire", 0f)), player, player, fireball), 10f));
            assertEquals(10f, hit.getAmount());

            String out = s.run("velrivio runes 3000", "velrivio levelup 8", "velrivio stat faith 5", "velrivio stat mind 3");
            s.tick(20);
            assertFalse(cast(player, 1, CastSource.SPELLBOOK), out);
            assertTrue(cast(player, 3, CastSource.SCROLL), "level 3 needs 21 Faith");
            hit = NeoForge.EVENT_BUS.post(new SpellDamageEvent(new SpellDamageSource(
                    Holder.direct(new DamageType("irons_spellbooks.fire", 0f)), player, player, fireball), 10f));
            assertTrue(hit.getAmount() > 10f, "Faith above the base scales fire spells: " + hit.getAmount());
            assertEquals(115, player.getAttributeValue(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(BuiltInRegistries.ATTRIBUTE.get(MAX_MANA))));
        }
    }

    @Test
    void aSpellbookListsItsSpellsRequirementsInTheTooltip() {
        try (Session s = new Session(dir)) {
            ItemStack book = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "copper_spell_book")));
            var spells = ISpellContainer.create(5, true, true).mutableCopy();
            spells.addSpell(fireball, 3, false);
            ISpellContainer.set(book, spells.toImmutable());
            List<Component> lines = new ArrayList<>();
            NeoForge.EVENT_BUS.post(new ItemTooltipEvent(book, s.player(), lines, TooltipFlag.NORMAL, net.minecraft.world.item.Item.TooltipContext.EMPTY));
            assertEquals(List.of("Requires: FTH 21"), lines.stream().map(Component::getString).toList());
        }
    }

    static StartingClasses.Definition caster(String spells) {
        Map<Stat, Integer> stats = new EnumMap<>(Stat.class);
        for (Stat stat : Stat.VALUES) stats.put(stat, 10);
        stats.put(Stat.FAITH, 15);
        stats.put(Stat.ARCANE, 8);
        stats.put(Stat.INTELLIGENCE, 7);
        stats.put(Stat.VIGOR, 12);
        return new StartingClasses.Definition("pyromancer", "Pyromancer", 4, stats,
                JsonParser.parseString("{\"armor\":\"none\",\"main\":{\"id\":\"minecraft:iron_sword\"}}").getAsJsonObject(),
                JsonParser.parseString("{\"kind\":\"spellbook\",\"spells\":" + spells + "}").getAsJsonObject(),
                "Unselected", "fire", List.of());
    }

    @Test
    void aCasterClassStartsWithAnInscribedSpellbookOfItsSchool() {
        try (Session s = new Session(dir)) {
            StartingClasses.Resolved resolved = StartingClasses.resolve(caster("[{\"id\":\"irons_spellbooks:fireball\",\"level\":1}]"));
            assertEquals(List.of(), resolved.problems());
            ItemStack book = resolved.extras().get(0);
            assertEquals("irons_spellbooks:fireball", ISpellContainer.get(book).getAllSpells()[0].getSpell().getSpellId());
            assertEquals("mana_ring", BuiltInRegistries.ITEM.getKey(resolved.extras().get(1).getItem()).getPath());

            assertEquals(List.of("Spell differs from starting school: irons_spellbooks:fireball"), StartingClasses.resolve(
                    caster("[{\"id\":\"irons_spellbooks:fireball\",\"level\":2}]")).problems());
            assertEquals(List.of("Missing spell: irons_spellbooks:icicle"), StartingClasses.resolve(
                    caster("[{\"id\":\"irons_spellbooks:icicle\",\"level\":1}]")).problems());
            assertEquals(List.of("Choose 1–3 starting spells"), StartingClasses.resolve(caster("[]")).problems());
        }
    }
}
