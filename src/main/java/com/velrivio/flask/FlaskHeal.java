/*
 * Spreads one flask heal over several pulses, using entries in the player's persistent data.
 * schedule stores a pulse count, an interval, and per-pulse flat and max-health-fraction amounts.
 * tick counts the timer down and applies one pulse each time it runs out. clear removes every
 * entry, either after the last pulse or when called from outside.
 */
package com.velrivio.flask;

import com.velrivio.config.BKConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class FlaskHeal {
    private static final String KEY_LEFT = "bk_levels:flask_heal_left";
    private static final String KEY_TIMER = "bk_levels:flask_heal_timer";
    private static final String KEY_INTERVAL = "bk_levels:flask_heal_interval";
    private static final String KEY_FLAT = "bk_levels:flask_heal_flat";
    private static final String KEY_PCT = "bk_levels:flask_heal_pct";

    private FlaskHeal() {}

    public static void schedule(Player player) {
        if (player.level().isClientSide()) return;
        int count = Math.max(1, BKConfig.COMMON.flaskHealCount.get());
        int interval = Math.max(1, BKConfig.COMMON.flaskHealInterval.get());
        float flat = BKConfig.COMMON.flaskHealFlat.get().floatValue();
        float pct = BKConfig.COMMON.flaskHealPercent.get().floatValue();

        CompoundTag tag = player.getPersistentData();
        // Drinking again mid-heal adds the unhealed pulses to the new total. Example: count 4 and
        // flat 8 give 2 per pulse; with 2 pulses left, flat becomes 8 + 2*2 = 12, stored as 3 per
        // pulse.
        int carryLeft = tag.getInt(KEY_LEFT);
        if (carryLeft > 0) {
            flat += tag.getFloat(KEY_FLAT) * carryLeft;
            pct += tag.getFloat(KEY_PCT) * carryLeft;
        }
        tag.putInt(KEY_LEFT, count);
        tag.putInt(KEY_INTERVAL, interval);
        // The timer starts at the full interval, so the first pulse lands one interval after
        // drinking.
        tag.putInt(KEY_TIMER, interval);
        tag.putFloat(KEY_FLAT, flat / count);
        tag.putFloat(KEY_PCT, pct / count);
    }

    public static void tick(Player player) {
        CompoundTag tag = player.getPersistentData();
        int left = tag.getInt(KEY_LEFT);
        if (left <= 0) return;
        // Example: with a stored timer of 10, the next nine calls store 9 down to 1, and the tenth
        // reaches 0 and heals.
        int timer = tag.getInt(KEY_TIMER) - 1;
        if (timer > 0) {
            tag.putInt(KEY_TIMER, timer);
            return;
        }
        // The percent part is a fraction of max health read at each pulse, not at drink time.
        float amount = tag.getFloat(KEY_FLAT) + player.getMaxHealth() * tag.getFloat(KEY_PCT);
        if (amount > 0) player.heal(amount);
        left--;
        if (left <= 0) {
            clear(player);
        } else {
            tag.putInt(KEY_LEFT, left);
            tag.putInt(KEY_TIMER, Math.max(1, tag.getInt(KEY_INTERVAL)));
        }
    }

    public static void clear(Player player) {
        CompoundTag tag = player.getPersistentData();
        tag.remove(KEY_LEFT);
        tag.remove(KEY_TIMER);
        tag.remove(KEY_INTERVAL);
        tag.remove(KEY_FLAT);
        tag.remove(KEY_PCT);
    }
}
