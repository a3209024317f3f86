package com.velrivio.gear;

import com.velrivio.compat.AttributeValues;
import com.velrivio.compat.ItemData;
import com.velrivio.config.BKConfig;
import com.velrivio.util.Blacklist;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;

/**
 * A per-item level. Levelable gear gets a level derived from the current
 * checkpoint when first observed; unlevelable gear (vanilla or blacklisted)
 * derives its level from the holder's, both clamped to the holder's
 * stale-gear floor.
 */
public final class GearLevel {
    /**
     * All data lives under this one compound key on the stack; the other keys are fields inside
     * it.
     */
    private static final String TAG_ROOT = "VelriVio";
    private static final String TAG_LEVEL = "Level";
    private static final String TAG_INVESTED = "Invested";

    /** Sentinel: no level stored yet. */
    public static final int UNASSIGNED = -1;

    private GearLevel() {}

    private static CompoundTag root(ItemStack stack) {
        return ItemData.root(stack, TAG_ROOT);
    }

    /** The stored level, or {@link #UNASSIGNED} when none has been stored. */
    public static int rawLevel(ItemStack stack) {
        if (stack.isEmpty()) {
            return UNASSIGNED;
        }
        CompoundTag tag = root(stack);
        // Only a missing key reads as UNASSIGNED. A stored 0 is a real level and stays distinct
        // from "none".
        return tag != null && tag.contains(TAG_LEVEL) ? tag.getInt(TAG_LEVEL) : UNASSIGNED;
    }

    public static boolean hasLevel(ItemStack stack) {
        return rawLevel(stack) != UNASSIGNED;
    }

    /** Stores {@code level}, clamped to the configured gear cap. */
    public static void setLevel(ItemStack stack, int level) {
        if (stack.isEmpty()) {
            return;
        }
        // Clamping happens on write, so a negative input stores 0 and anything above the cap
        // stores the cap. For example, with cap 50, setting 63 stores 50.
        int cap = BKConfig.COMMON.maxGearLevel.get();
        ItemData.updateRoot(stack, TAG_ROOT,
                tag -> tag.putInt(TAG_LEVEL, Math.max(0, Math.min(cap, level))));
    }

    /** Tier-1 equivalent invested in this item; 0 when untracked. */
    public static long invested(ItemStack stack) {
        CompoundTag tag = root(stack);
        return tag != null ? tag.getLong(TAG_INVESTED) : 0L;
    }

    /** Adds a tier-1 equivalent amount to this item's invested total. */
    public static void addInvested(ItemStack stack, long tierOneEquivalent) {
        // The current total is read before writing, so repeated calls accumulate. A missing total
        // starts from 0.
        ItemData.updateRoot(stack, TAG_ROOT,
                tag -> tag.putLong(TAG_INVESTED, invested(stack) + tierOneEquivalent));
    }

    public static void clearInvested(ItemStack stack) {
        ItemData.updateRoot(stack, TAG_ROOT, tag -> tag.putLong(TAG_INVESTED, 0L));
    }

    /** Whether the item is non-blacklisted armor or weapon gear that may carry its own level. */
    public static boolean isLevelable(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (Blacklist.isBlacklisted(stack)) {
            return false;
        }
        // With vanilla gear excluded, any item in the "minecraft" namespace takes the
        // holder-derived level instead.
        if (!BKConfig.COMMON.vanillaGearIsLevelable.get()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id != null && "minecraft".equals(id.getNamespace())) {
                return false;
            }
        }
        return isArmor(stack) || isWeapon(stack);
    }

    public static boolean isArmor(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem;
    }

    /** Ranged weapons, tridents, and any item with a positive mainhand attack damage modifier. */
    public static boolean isWeapon(ItemStack stack) {
        if (stack.getItem() instanceof ProjectileWeaponItem || stack.getItem() instanceof TridentItem) {
            return true;
        }
        // Only mainhand modifiers with a positive amount count, so an item that only lowers attack
        // damage is not a weapon.
        return AttributeValues.modifiers(stack, EquipmentSlot.MAINHAND)
                .get(Attributes.ATTACK_DAMAGE).stream()
                .anyMatch(modifier -> modifier.amount() > 0);
    }

    /** The level newly-found gear gets near a checkpoint, before its type range. */
    public static int defaultLevelFor(int checkpoint) {
        int step = BKConfig.COMMON.gearLevelStep.get();
        int level = checkpoint + BKConfig.COMMON.defaultGearOffset.get();
        level = Math.max(0, Math.min(BKConfig.COMMON.defaultGearMax.get(), level));
        // The level is snapped down to the step. For example, checkpoint 24, offset 2, max 40 and
        // step 5 give 26, which snaps to 25.
        return (level / step) * step;
    }

    /**
     * The level new gear gets, clamped to its type's range and snapped down to
     * the configured step.
     */
    public static int entryLevelFor(ItemStack stack, int checkpoint) {
        int step = Math.max(1, BKConfig.COMMON.gearLevelStep.get());
        int level = GearRanges.rangeFor(stack).clamp(defaultLevelFor(checkpoint));
        // The snap is repeated after the range clamp, because a range bound need not be a step
        // multiple. A clamp to 12 with step 5 yields 10.
        return (level / step) * step;
    }

    /** The dynamic level granted to unlevelable gear from the holder's level. */
    public static int unlevelableLevelFor(int playerLevel) {
        return Math.max(0, playerLevel + BKConfig.COMMON.unlevelableOffset.get());
    }

    /**
     * The effective level: item level when one is stored (assigning a
     * default to the item when {@code assignIfMissing}), else the dynamic
     * holder-derived level, clamped to the holder's stale-gear floor.
     */
    public static int effectiveLevel(ItemStack stack, int playerLevel, int checkpoint,
                                     boolean assignIfMissing) {
        int level;
        // Empty stacks also take the holder-derived path.
        if (stack.isEmpty() || !isLevelable(stack)) {
            level = unlevelableLevelFor(playerLevel);
        } else {
            level = rawLevel(stack);
            if (level == UNASSIGNED) {
                level = entryLevelFor(stack, checkpoint);
                // When not assigning, the default is returned but not stored. Later calls
                // recompute it from whatever checkpoint they pass.
                if (assignIfMissing) {
                    setLevel(stack, level);
                }
            }
        }
        // The floor applies to both paths and never changes the stored level. For example, player
        // 30 with window 10 gives floor 20, so an item stored at 12 reads as 20.
        int floor = playerLevel - BKConfig.COMMON.staleGearWindow.get();
        return Math.max(0, Math.max(level, floor));
    }

    /** True for levelable gear stored above the holder's level. */
    public static boolean isOverLevel(ItemStack stack, int playerLevel) {
        if (stack.isEmpty() || !isLevelable(stack)) {
            return false;
        }
        int level = rawLevel(stack);
        // Items with no stored level are never over-level, even if their default would be.
        return level != UNASSIGNED && level > playerLevel;
    }
}
