package com.velrivio.damage;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Armor-only gear enchantment. Enchantments of the stat family are mutually
 * incompatible with it; the simple per-hit combat multipliers live in
 * {@link DamageRules}.
 */
public class GearEnchantment extends Enchantment {

    /** Stat-enchants that form one family and cannot be combined with this one. */
    private static final Set<String> FAMILY = Set.of(
            "bk_levels:tough", "bk_levels:hearty", "bk_levels:skilled",
            "bkoverhaul:keen", "bkoverhaul:vicious");

    /**
     * Valid for the four armor slots only; other slots are not listed.
     */
    public GearEnchantment(Rarity rarity) {
        super(rarity, EnchantmentCategory.ARMOR,
                new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET});
    }

    /** Only armor items can take this enchantment. */
    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem;
    }

    @Override
    public int m_6586_() {
        return 4;
    }

    @Override
    public int m_6183_(int level) {
        // Minimum enchanting cost rises by 9 per level: level 1 needs 5, level 4 needs 32.
        return 5 + (level - 1) * 9;
    }

    @Override
    public int m_6175_(int level) {
        // Each level's cost window is 20 wide, so level 1 spans 5 to 25.
        return m_6183_(level) + 20;
    }

    /** Incompatible with any enchantment of the stat family. */
    @Override
    protected boolean m_5975_(Enchantment other) {
        // Incompatibilities from the superclass check still apply before the family check.
        if (!super.m_5975_(other)) return false;
        // Unregistered enchantments have no key and are treated as compatible.
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(other);
        return key == null || !FAMILY.contains(key.toString());
    }
}
