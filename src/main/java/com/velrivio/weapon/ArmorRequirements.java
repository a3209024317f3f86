package com.velrivio.weapon;

import com.velrivio.config.BKConfig;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.stat.Stat;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

/**
 * Required Endurance for armor, for items without a {@link StarterArmor} override.
 *
 * <p>Rules: a piece needs its <em>set-equivalent</em> armor — the sum of its material's defense
 * over the four armor slots. Endurance rises linearly up to a <em>knee</em> and then linearly to a
 * <em>cap</em> at the heavy set value. Requirements only apply while {@code armorRequirements} is on.
 * Armor belonging to a magic school also demands that school's stat.
 */
public final class ArmorRequirements {
    private ArmorRequirements() {
    }

    /** Sum of the four standard slot defense values. */
    public static double setEquivalent(ItemStack stack) {
        // Anything that is not an ArmorItem has a set value of 0, which of() and enduranceFor
        // treat as no requirement.
        if (!(stack.getItem() instanceof ArmorItem item)) {
            return 0;
        }
        ArmorMaterial material = item.getMaterial().value();
        double sum = 0;
        for (ArmorItem.Type slot : List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS)) {
            // A slot the material gives no defense value counts as 0, so a material with partial
            // slot data still sums.
            sum += material.defense().getOrDefault(slot, 0);
        }
        return sum;
    }

    /** {@code req(a) = knee_req·a/knee} up to the knee, linear up to {@code cap} at {@code heavy}, flat past it. */
    public static double enduranceFor(double set, double knee, double kneeReq, double heavy, double cap) {
        // Returning before the knee branch means a zero or negative set never reaches the division
        // by knee.
        if (set <= 0) {
            return 0;
        }
        if (set <= knee) {
            // Proportional below the knee, e.g. knee 10, kneeReq 20, set 5 gives 10.
            return kneeReq * set / knee;
        }
        if (set >= heavy) {
            return cap;
        }
        // Only reached with knee < set < heavy, so heavy - knee is positive here. Example: knee
        // 10, kneeReq 20, heavy 20, cap 40, set 15 gives 30.
        return kneeReq + (cap - kneeReq) * (set - knee) / (heavy - knee);
    }

    /** Effective requirements of an armor piece (empty when disabled or for non-armor). */
    public static Map<Stat, Integer> of(ItemStack stack) {
        Map<Stat, Integer> requirements = new EnumMap<>(Stat.class);
        if (!BKConfig.COMMON.armorRequirements.get()) {
            return requirements;
        }
        if (!(stack.getItem() instanceof ArmorItem)) {
            return requirements;
        }
        // Starter armor carries its own fixed requirement; a negative value means none is set.
        int pinned = StarterArmor.enduranceRequirement(stack);
        if (pinned >= 0) {
            // A pinned value skips the threshold and the final filter, so a positive pin is
            // returned as is, even 12 or below; a pin of 0 means an empty map.
            return pinned == 0 ? Map.of() : Map.of(Stat.ENDURANCE, pinned);
        }
        double set = setEquivalent(stack);
        if (set <= 0) {
            return requirements;
        }
        int cap = BKConfig.COMMON.armorEnduranceMax.get();
        double heavy = BKConfig.COMMON.armorHeavySetArmor.get();
        // Computed endurance below base value plus floor is dropped rather than shown as a
        // requirement.
        int threshold = BKConfig.COMMON.statBaseValue.get() + BKConfig.COMMON.armorRequirementFloor.get();
        int endurance = (int) Math.round(enduranceFor(set,
                BKConfig.COMMON.armorKneeSetArmor.get(), BKConfig.COMMON.armorKneeEndurance.get(),
                heavy, cap));
        if (endurance >= threshold) {
            requirements.put(Stat.ENDURANCE, endurance);
        }

        // Armor tied to a magic school also demands that school's stat, growing with the set
        // value and capped by armorMagicMax.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Object[] identity = WeaponProfiles.schoolAndGrade(key);
        if (identity != null) {
            // Grows 0.6 per set point up to heavy, e.g. set 20 gives round(15 + 12) = 27, then
            // clamped by armorMagicMax.
            int required = (int) Math.round(15.0
                    + 0.6 * Math.min(set, heavy));
            required = Math.min(required, BKConfig.COMMON.armorMagicMax.get());
            if (required >= threshold) {
                requirements.put((Stat) identity[0], required);
            }
        }
        // Drops everything at 12 or below and makes the result unmodifiable.
        return EquipmentRequirements.meaningfulOnly(requirements);
    }
}
