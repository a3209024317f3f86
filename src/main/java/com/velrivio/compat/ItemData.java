package com.velrivio.compat;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Access to an item's {@link DataComponents#CUSTOM_DATA} tag.
 */
public final class ItemData {

    /** A copy of the stack's custom-data tag; mutating it has no effect on the item. */
    public static CompoundTag read(ItemStack stack) {
        // copyTag returns a detached tag, and a stack with no custom data reads as empty.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** Our namespace block; a copy, safe to read. */
    public static CompoundTag root(ItemStack stack, String key) {
        // getCompound gives an empty tag when the key is missing, never null.
        return read(stack).getCompound(key);
    }

    /** Mutate the custom-data tag and write the result back to the stack. */
    public static void update(ItemStack stack, Consumer<CompoundTag> mutator) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, mutator);
    }

    /** {@link #update} scoped to our own root block, created on demand. */
    public static void updateRoot(ItemStack stack, String key, Consumer<CompoundTag> mutator) {
        update(stack, tag -> {
            // getCompound returns a new empty tag when the key is absent, so put() is needed to
            // attach it. Writing it back also keeps existing blocks.
            CompoundTag root = tag.getCompound(key);
            mutator.accept(root);
            tag.put(key, root);
        });
    }
}
