/*
 * Keeps a player's flask charge count and recharge timer as entries in the player's persistent
 * data tag, and acts only on the server. get seeds a full count on the first read, and set clamps
 * the count into 0..maxCharges and pushes it to the client through sync. consume and refill are
 * built on those two. tick advances the recharge timer by one per call and adds a charge when the
 * timer reaches the configured interval. copyTo and fillQuiet write the tag directly without
 * syncing, so a later sync call is needed before the client sees their values.
 */
package com.velrivio.flask;

import com.velrivio.config.BKConfig;
import com.velrivio.net.BKNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class FlaskCharges {
    private static final String KEY_CHARGES = "bk_levels:flask_charges";
    private static final String KEY_TIMER = "bk_levels:flask_recharge_timer";
    private static final String KEY_INIT = "bk_levels:flask_init";

    private FlaskCharges() {}

    /**
     * Returns 0 on the client, so client code has to use its own synced copy. The result is capped
     * at the current max, so lowering the configured max lowers the reported count while the
     * stored value stays higher.
     */
    public static int get(Player player) {
        if (player.level().isClientSide()) return 0;
        CompoundTag tag = player.getPersistentData();
        // The init flag tells "never set" apart from a stored 0; without it a new player would
        // read 0 charges instead of a full flask.
        if (!tag.getBoolean(KEY_INIT)) {
            tag.putBoolean(KEY_INIT, true);
            tag.putInt(KEY_CHARGES, Flasks.maxCharges());
        }
        return Math.min(tag.getInt(KEY_CHARGES), Flasks.maxCharges());
    }

    public static void set(Player player, int charges) {
        if (player.level().isClientSide()) return;
        CompoundTag tag = player.getPersistentData();
        tag.putBoolean(KEY_INIT, true);
        tag.putInt(KEY_CHARGES, Math.max(0, Math.min(charges, Flasks.maxCharges())));
        sync(player);
    }

    public static boolean consume(Player player, int amount) {
        // A zero or negative amount succeeds without changing any state.
        if (amount <= 0) return true;
        int cur = get(player);
        if (cur < amount) return false;
        set(player, cur - amount);
        return true;
    }

    public static void refill(Player player) {
        if (player.level().isClientSide()) return;
        CompoundTag tag = player.getPersistentData();
        tag.remove(KEY_TIMER);
        set(player, Flasks.maxCharges());
    }

    public static void fillQuiet(Player player) {
        CompoundTag tag = player.getPersistentData();
        tag.putBoolean(KEY_INIT, true);
        tag.putInt(KEY_CHARGES, Flasks.maxCharges());
        tag.remove(KEY_TIMER);
    }

    public static void tick(Player player) {
        if (player.level().isClientSide()) return;
        int interval = BKConfig.COMMON.flaskRechargeTicks.get();
        // A non-positive interval turns recharging off.
        if (interval <= 0) return;
        CompoundTag tag = player.getPersistentData();
        int max = Flasks.maxCharges();
        // At full charge any leftover timer is dropped, so the next recharge counts from zero
        // after a charge is spent.
        if (get(player) >= max) {
            if (tag.contains(KEY_TIMER)) tag.remove(KEY_TIMER);
            return;
        }
        // Example: with an interval of 600, calls 1 to 599 store the count and the 600th call
        // removes the timer and adds one charge.
        int timer = tag.getInt(KEY_TIMER) + 1;
        if (timer >= interval) {
            tag.remove(KEY_TIMER);
            set(player, get(player) + 1);
        } else {
            tag.putInt(KEY_TIMER, timer);
        }
    }

    public static void copyTo(Player from, Player to) {
        CompoundTag src = from.getPersistentData();
        // If the source was never initialized nothing is copied, and the target is seeded full on
        // its first get.
        if (!src.getBoolean(KEY_INIT)) return;
        CompoundTag dst = to.getPersistentData();
        dst.putBoolean(KEY_INIT, true);
        dst.putInt(KEY_CHARGES, src.getInt(KEY_CHARGES));
        if (src.contains(KEY_TIMER)) dst.putInt(KEY_TIMER, src.getInt(KEY_TIMER));
    }

    public static void sync(Player player) {
        if (player instanceof ServerPlayer sp) {
            BKNetwork.syncFlask(sp);
        }
    }
}
