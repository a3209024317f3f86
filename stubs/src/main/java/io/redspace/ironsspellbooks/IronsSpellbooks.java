// Stand-in for Iron's Spellbooks' mod class: what the mod registers when FML constructs it, as far as the mod here looks it up.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    /** Its max_mana attribute on players, the spellbook and ring that starting classes get, and the spells they name. */
    public IronsSpellbooks(IEventBus modBus, ModContainer container) {
        DeferredRegister<Attribute> attributes = DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, MODID);
        DeferredHolder<Attribute, Attribute> maxMana = attributes.register("max_mana",
                () -> new RangedAttribute("attribute.irons_spellbooks.max_mana", 100, 0, 1_000_000).setSyncable(true));
        attributes.register(modBus);
        modBus.addListener(EntityAttributeModificationEvent.class, event -> event.add(EntityType.PLAYER, maxMana));
        DeferredRegister<Item> items = DeferredRegister.create(BuiltInRegistries.ITEM, MODID);
        items.register("copper_spell_book", () -> new Item(new Item.Properties()));
        items.register("mana_ring", () -> new Item(new Item.Properties()));
        items.register(modBus);
        // Spell, school, minimum rarity, maximum level, as the spells' default configs give them.
        spell("firebolt", "fire", SpellRarity.COMMON, 10);
        spell("fire_breath", "fire", SpellRarity.COMMON, 10);
        spell("icicle", "ice", SpellRarity.COMMON, 10);
        spell("cone_of_cold", "ice", SpellRarity.COMMON, 10);
    }

    private static void spell(String name, String school, SpellRarity minRarity, int maxLevel) {
        SpellRegistry.register(new AbstractSpell(ResourceLocation.fromNamespaceAndPath(MODID, name),
                new SchoolType(ResourceLocation.fromNamespaceAndPath(MODID, school)), minRarity, maxLevel) {
        });
    }
}
