// Stand-in for Iron's Spellbooks' SpellContainer: fixed slots of spells, kept in the stack's custom data.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class SpellContainer implements ISpellContainerMutable {
    private static final String KEY = "irons_spellbooks:spell_container";

    private final SpellSlot[] slots;
    private final boolean spellWheel;
    private final boolean mustEquip;

    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellSlot[Math.max(0, maxSpells)];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    @Override
    public SpellSlot[] getAllSpells() {
        return slots.clone();
    }

    @Override
    public int getActiveSpellCount() {
        int count = 0;
        for (SpellSlot slot : slots) if (slot != null) count++;
        return count;
    }

    @Override
    public boolean isEmpty() {
        return getActiveSpellCount() == 0;
    }

    @Override
    public boolean mustEquip() {
        return mustEquip;
    }

    @Override
    public boolean isSpellWheel() {
        return spellWheel;
    }

    @Override
    public ISpellContainerMutable mutableCopy() {
        return copy();
    }

    @Override
    public ISpellContainer toImmutable() {
        return copy();
    }

    @Override
    public boolean addSpell(AbstractSpell spell, int level, boolean locked) {
        if (spell == null) return false;
        for (SpellSlot slot : slots) {
            if (slot != null && slot.getSpell().getSpellResource().equals(spell.getSpellResource())) return false;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new SpellSlot(new SpellData(spell, level, locked), i);
                return true;
            }
        }
        return false;
    }

    private SpellContainer copy() {
        SpellContainer copy = new SpellContainer(slots.length, spellWheel, mustEquip);
        System.arraycopy(slots, 0, copy.slots, 0, slots.length);
        return copy;
    }

    public static boolean isStoredOn(ItemStack stack) {
        return !stack.isEmpty() && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(KEY);
    }

    public static ISpellContainer readFrom(ItemStack stack) {
        if (!isStoredOn(stack)) return null;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(KEY);
        SpellContainer container = new SpellContainer(tag.getInt("MaxSpells"), tag.getBoolean("SpellWheel"),
                tag.getBoolean("MustEquip"));
        ListTag spells = tag.getList("Spells", Tag.TAG_COMPOUND);
        for (int i = 0; i < spells.size(); i++) {
            CompoundTag entry = spells.getCompound(i);
            int index = entry.getInt("Index");
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("Id"));
            if (id == null || index < 0 || index >= container.slots.length) continue;
            container.slots[index] = new SpellSlot(new SpellData(SpellRegistry.getSpell(id), entry.getInt("Level"),
                    entry.getBoolean("Locked")), index);
        }
        return container;
    }

    public static void writeTo(ItemStack stack, ISpellContainer container) {
        CompoundTag tag = new CompoundTag();
        SpellSlot[] all = container.getAllSpells();
        tag.putInt("MaxSpells", all.length);
        tag.putBoolean("SpellWheel", container.isSpellWheel());
        tag.putBoolean("MustEquip", container.mustEquip());
        ListTag spells = new ListTag();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Index", i);
            entry.putString("Id", all[i].getSpell().getSpellId());
            entry.putInt("Level", all[i].getLevel());
            entry.putBoolean("Locked", all[i].spellData().isLocked());
            spells.add(entry);
        }
        tag.put("Spells", spells);
        // The container lives in the stack's custom data under one key, while Iron's Spellbooks
        // keeps it in its own data component.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, custom -> custom.put(KEY, tag));
    }
}
