package com.velrivio.gear;

import com.velrivio.config.BKConfig;
import com.velrivio.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Anvil upgrade prices, paid in tiered stones.
 *
 * <p>Within a tier there are three upgrades, then the tier shifts up, up to the top
 * tier. The count of stones for each upgrade within a tier comes from
 * {@code armorStoneCosts} or {@code weaponStoneCosts}; the final upgrade to the max
 * level costs {@code topTierCost} top-tier stones.
 */
public final class UpgradeCosts {

    /** Upgrades spent at each tier before the next rank-up. */
    private static final int UPGRADES_PER_TIER = 3;

    /** The highest stone tier; the final upgrade to the max level is paid in it. */
    private static final int TOP_TIER = 7;

    private UpgradeCosts() {}

    /**
     * The cost of the upgrade to {@code targetLevel}, or {@code null} for any level that
     * is not a tick on the grid, is above the cap, or when the cost table is empty.
     */
    @Nullable
    public static Price forTarget(int targetLevel, boolean armor) {
        return forTarget(targetLevel, armor,
                BKConfig.COMMON.gearLevelStep.get(),
                BKConfig.COMMON.maxGearLevel.get(),
                BKConfig.COMMON.topTierCost.get(),
                armor ? BKConfig.COMMON.armorStoneCosts.get()
                        : BKConfig.COMMON.weaponStoneCosts.get());
    }

    /** Pure, so the schedule's arithmetic does not ride on the live config. */
    @Nullable
    static Price forTarget(int targetLevel, boolean armor, int step, int max, int topTierCost,
                           List<? extends Integer> table) {
        // For example, with step 10 and max 100, targets 5, 0 or 110 get no price.
        if (targetLevel <= 0 || targetLevel > max || targetLevel % step != 0) return null;
        // The top level always costs topTierCost top-tier stones, even when the table is empty.
        if (targetLevel == max) return new Price(TOP_TIER, topTierCost);

        if (table.isEmpty()) return null;
        int upgradeIndex = targetLevel / step - 1; // 0-based upgrade index
        // For example, with step 10, target 10 is upgrade 0 at tier 1, target 40 is upgrade 3 at
        // tier 2, and tier is capped at 7.
        int tier = Math.min(TOP_TIER, 1 + upgradeIndex / UPGRADES_PER_TIER);
        int within = upgradeIndex % UPGRADES_PER_TIER;
        // A short table reuses its last entry; with a single entry, every upgrade within a tier
        // costs the same.
        return new Price(tier, table.get(Math.min(within, table.size() - 1)));
    }

    /**
     * One upgrade's price: the tier it wants and how many of that tier's stone.
     */
    public record Price(int tier, int count) {
        public boolean isPaidBy(ItemStack stone) {
            return ModItems.tierOf(stone.getItem()) == tier && stone.getCount() >= count;
        }
    }

    // --- investment -------------------------------------------------------------------

    /**
     * Tier-1 equivalents for a spend: {@code count} × {@code stonesPerTierUp}^(tier-1).
     */
    public static long tierOneValue(int tier, int count) {
        return tierOneValue(tier, count, BKConfig.COMMON.stonesPerTierUp.get());
    }

    static long tierOneValue(int tier, int count, int perTier) {
        long per = 1L;
        // For example, tier 3 with 4 stones per tier gives 16 per stone; with a perTier at or
        // below 1 every tier is worth count.
        for (int i = 1; i < tier; i++) per *= perTier;
        return (long) count * per;
    }

    /**
     * Pays a refund back out as stones. With {@code salvageCompactsTiers} off, everything
     * is returned as tier-1 stone; on, it is compacted to the highest tiers possible. The
     * remainder that does not fill a higher tier falls to the ranks below it, so the total
     * is kept.
     */
    public static List<ItemStack> payOut(long tierOneValue) {
        var result = new ArrayList<ItemStack>();
        if (tierOneValue <= 0) return result;
        if (!BKConfig.COMMON.salvageCompactsTiers.get()) {
            addStacks(result, 1, tierOneValue);
            return result;
        }
        long remaining = tierOneValue;
        // The loop is greedy from the top tier down; for example, with 4 per tier a value of 21
        // pays out one tier-3, one tier-2 and one tier-1 stone.
        for (int tier = TOP_TIER; tier >= 1; tier--) {
            long per = tierOneValue(tier, 1);
            long count = remaining / per;
            if (count <= 0) continue;
            addStacks(result, tier, count);
            remaining -= count * per;
        }
        return result;
    }

    private static void addStacks(List<ItemStack> into, int tier, long count) {
        Item item = ModItems.stoneOfTier(tier);
        // If no item is registered for a tier, that share is dropped and the total is not kept.
        if (item == null) return;
        int maxStack = new ItemStack(item).getMaxStackSize();
        while (count > 0) {
            // Output is split into full stacks; for example, 130 stones with a stack size of 64
            // gives stacks of 64, 64 and 2.
            int size = (int) Math.min(maxStack, count);
            into.add(new ItemStack(item, size));
            count -= size;
        }
    }
}
