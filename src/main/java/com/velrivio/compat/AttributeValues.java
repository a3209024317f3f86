package com.velrivio.compat;

import com.velrivio.VelriVio;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Reads of registry-typed attribute data. Attributes are {@code Holder<Attribute>} here, so modifier
 * access goes through this single class.
 */
public final class AttributeValues {

    /**
     * All attribute modifiers a stack contributes for {@code slot}, gathered via
     * {@code ItemStack.forEachModifier}.
     */
    public static Multimap<Holder<Attribute>, AttributeModifier> modifiers(ItemStack stack, EquipmentSlot slot) {
        // ArrayListMultimap keeps duplicate modifiers on one attribute, so two modifiers for the
        // same attribute both survive.
        Multimap<Holder<Attribute>, AttributeModifier> out = ArrayListMultimap.create();
        stack.forEachModifier(slot, out::put);
        return out;
    }

    /**
     * A {@link ResourceLocation} for an attribute modifier derived from its UUID. The
     * {@code modifier_} prefix and the dash replacement keep the path valid.
     */
    public static ResourceLocation id(UUID uuid) {
        // Example: a UUID "1a2b-3c" becomes the path "modifier_1a2b_3c" under this mod's
        // namespace.
        return VelriVio.id("modifier_" + uuid.toString().replace('-', '_'));
    }
}
