package com.velrivio.stat;

import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.level.RuneBank;
import com.velrivio.net.BKNetwork;
import com.velrivio.registry.ModAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

/** Helpers to read and mutate a player's stat allocation. */
public final class Stats {
    private Stats() {}

    /** Configured base value of every stat. */
    public static int base() {
        return BKConfig.COMMON.statBaseValue.get();
    }

    /** Hard cap per stat (class base + allocated points). */
    public static int max() {
        return BKConfig.COMMON.statMaxValue.get();
    }

    /** Current stat value = class base + allocated points. */
    public static int owned(Player player, Stat stat) {
        LevelData data = LevelCapability.of(player);
        return data.classBase(stat, base()) + data.getAllocated(stat);
    }

    /** Current displayed value, which already includes temporary equipment bonuses. */
    public static int effective(Player player, Stat stat) {
        AttributeInstance instance = player.getAttribute(ModAttributes.of(stat));
        // Without the attribute, this falls back to the owned value, which has no equipment bonus.
        if (instance == null) return owned(player, stat);
        // Rounded to the nearest whole point, so 12.5 becomes 13.
        return (int) Math.round(instance.getValue());
    }

    /** Displayed stat points above the base value. */
    public static int effectPoints(Player player, Stat stat) {
        return effectPoints(effective(player, stat));
    }

    public static int effectPoints(int displayedValue) {
        // Never negative: a displayed value of 8 with a base of 10 gives 0.
        return Math.max(0, displayedValue - base());
    }

    /** Points still allocatable in {@code stat} before hitting the cap. */
    public static int headroom(Player player, Stat stat) {
        // Clamped to 0 when a stat already exceeds the cap.
        return Math.max(0, max() - owned(player, stat));
    }

    /**
     * Server-authoritative allocation. Only commits what the player actually has available
     * (never trusts the requested amount) and respects the per-stat cap.
     *
     * @return points allocated (0 if none could be spent)
     */
    public static int allocate(ServerPlayer player, Stat stat, int requested) {
        // Zero or negative requests are rejected, so a negative amount can never turn allocated
        // points back into spendable ones.
        if (requested <= 0) return 0;
        LevelData data = LevelCapability.of(player);
        // Requesting 5 with 3 unspent points and headroom 10 allocates 3.
        int allowed = Math.min(requested, Math.min(data.getStatPoints(), headroom(player, stat)));
        if (allowed <= 0) return 0;
        data.setAllocated(stat, data.getAllocated(stat) + allowed);
        data.setStatPoints(data.getStatPoints() - allowed);
        // Attributes are refreshed before syncing, so the client receives the updated values.
        StatEffects.refresh(player);
        BKNetwork.syncTo(player);
        return allowed;
    }

    public static long respecCost(Player player) {
        long flat = BKConfig.COMMON.respecFlatCost.get();
        long perLevel = BKConfig.COMMON.respecCostPerLevel.get();
        // Uses long arithmetic: flat 1000 plus 50 per level at level 10 costs 1500.
        return flat + perLevel * LevelCapability.of(player).getLevel();
    }

    /**
     * Refund all allocated points back to unspent for a rune cost that scales with level.
     *
     * @return points refunded, 0 if nothing was allocated, or -1 if the cost can't be paid
     */
    public static int respec(ServerPlayer player) {
        LevelData data = LevelCapability.of(player);
        int total = data.totalAllocated();
        // With nothing allocated, no runes are charged.
        if (total <= 0) return 0;

        long cost = respecCost(player);
        // Charged before anything is cleared, so a failed payment leaves allocations untouched.
        if (!RuneBank.charge(player, cost)) {
            return -1;
        }
        data.clearAllocations();
        // Every cleared point goes back to unspent, so the total number of points is preserved.
        data.addStatPoints(total);
        StatEffects.refresh(player);
        BKNetwork.syncTo(player);
        return total;
    }
}
