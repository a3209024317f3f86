// Stand-in for NeoForge's ItemAttributeModifierEvent: an item's attribute modifiers, which listeners add to and remove from.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final ItemAttributeModifiers defaults;
    private final List<ItemAttributeModifiers.Entry> entries;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults) {
        this.stack = stack;
        this.defaults = defaults;
        this.entries = new ArrayList<>(defaults.modifiers());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public List<ItemAttributeModifiers.Entry> getModifiers() {
        return Collections.unmodifiableList(entries);
    }

    /** Adds a modifier unless one with the same id is already there for that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry entry : entries) {
            if (entry.attribute().equals(attribute) && entry.modifier().id().equals(modifier.id())) return false;
        }
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        return true;
    }

    public boolean removeIf(Predicate<ItemAttributeModifiers.Entry> filter) {
        return entries.removeIf(filter);
    }

    /** The modifiers after every listener ran. */
    public ItemAttributeModifiers build() {
        return new ItemAttributeModifiers(List.copyOf(entries), defaults.showInTooltip());
    }
}
