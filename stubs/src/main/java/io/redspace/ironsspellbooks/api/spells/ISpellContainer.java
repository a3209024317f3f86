// Stand-in for Iron's Spellbooks' ISpellContainer: the spells held by an item, stored on the stack.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;

import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    /** Slots in order; empty slots are null. */
    SpellSlot[] getAllSpells();

    int getActiveSpellCount();

    boolean isEmpty();

    boolean mustEquip();

    boolean isSpellWheel();

    ISpellContainerMutable mutableCopy();

    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        return new SpellContainer(maxSpells, spellWheel, mustEquip);
    }

    static boolean isSpellContainer(ItemStack stack) {
        return SpellContainer.isStoredOn(stack);
    }

    /** The container stored on the stack, or null when it holds none. */
    static ISpellContainer get(ItemStack stack) {
        return SpellContainer.readFrom(stack);
    }

    static void set(ItemStack stack, ISpellContainer container) {
        SpellContainer.writeTo(stack, container);
    }
}
