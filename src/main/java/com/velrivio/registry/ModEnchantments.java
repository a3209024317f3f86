/*
 * Holds resource keys for three enchantments under the mod's namespace; they only name registry
 * entries, and nothing here creates those enchantments.
 */
package com.velrivio.registry;

import com.velrivio.VelriVio;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ModEnchantments {
    public static final ResourceKey<Enchantment> TOUGH = key("tough");
    public static final ResourceKey<Enchantment> HEARTY = key("hearty");
    public static final ResourceKey<Enchantment> SKILLED = key("skilled");

    private static ResourceKey<Enchantment> key(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT, VelriVio.id(id));
    }
}
