// Stand-in for Minecraft's EnchantmentHelper: reads of item enchantments; protection counts the Protection enchantment only.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private static final ResourceKey<Enchantment> PROTECTION =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("protection"));

    private EnchantmentHelper() {
    }

    /** The enchantments an anvil or table sees on the item (an enchanted book's stored ones included). */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getEnchantments();
    }

    /** Protection points from the worn armour: one per level of Protection. */
    public static float getDamageProtection(ServerLevel level, LivingEntity entity, DamageSource source) {
        float total = 0.0F;
        for (ItemStack armour : entity.getArmorSlots()) {
            for (var entry : armour.getEnchantments().entrySet()) {
                if (entry.getKey().is(PROTECTION)) total += entry.getIntValue();
            }
        }
        return total;
    }
}
