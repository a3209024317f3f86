/*
 * Built before the preview draw, the constructor records the selected hotbar index and the current
 * stack in each PREVIEW_SLOTS slot. show() writes the preview stacks into those slots, and close()
 * writes the saved stacks and index back. The main hand maps to the hotbar slot selected at
 * construction, the offhand to offhand slot 0, and every other slot to armor by its index.
 */
package com.velrivio.client.classes;

import com.velrivio.net.OpenClassPacket;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Temporarily swaps preview equipment into the player's inventory and restores it on close. */
final class PreviewEquipmentScope implements AutoCloseable {
    private final Inventory inventory;
    /**
     * Captured once, so main-hand reads and writes hit the same hotbar slot even if
     * inventory.selected changes during the draw.
     */
    private final int selected;
    /**
     * One saved stack per preview slot, in PREVIEW_SLOTS order.
     */
    private final ItemStack[] original =
            new ItemStack[OpenClassPacket.PREVIEW_SLOTS.size()];

    PreviewEquipmentScope(Inventory inventory) {
        this.inventory = inventory;
        selected = inventory.selected;
        for (int i = 0; i < original.length; i++) {
            original[i] = get(OpenClassPacket.PREVIEW_SLOTS.get(i));
        }
    }

    void show(List<ItemStack> equipment) {
        // The size is checked before any write, so a wrong-sized list leaves the inventory
        // untouched.
        if (equipment.size() != original.length) {
            throw new IllegalArgumentException("Expected six preview slots");
        }
        for (int i = 0; i < original.length; i++) {
            set(OpenClassPacket.PREVIEW_SLOTS.get(i), equipment.get(i));
        }
    }

    private ItemStack get(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.items.get(selected);
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return inventory.armor.get(slot.getIndex());
    }

    private void set(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else inventory.armor.set(slot.getIndex(), stack);
    }

    @Override
    public void close() {
        // close() does not depend on show() having run; without it, close() simply writes back the
        // stacks that were already there.
        inventory.selected = selected;
        for (int i = 0; i < original.length; i++) {
            set(OpenClassPacket.PREVIEW_SLOTS.get(i), original[i]);
        }
    }
}
