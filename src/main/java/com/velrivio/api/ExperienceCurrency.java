package com.velrivio.api;

import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.level.RuneBank;
import com.velrivio.net.BKNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The boundary through which the rune balance is read, credited and charged.
 */
public final class ExperienceCurrency {
    private ExperienceCurrency() {}

    /** The current rune balance. */
    public static long balance(Player player) {
        return LevelCapability.of(player).getRunes();
    }

    /** Add currency, saturating at exactly {@link Long#MAX_VALUE}; returns the amount added. */
    public static long credit(ServerPlayer player, long runes) {
        if (runes <= 0L) return 0L;
        LevelData data = LevelCapability.of(player);
        // The credit is capped at the remaining headroom. A balance of MAX_VALUE - 5 and a request
        // for 10 credits 5.
        long credited = Math.min(runes, Long.MAX_VALUE - data.getRunes());
        data.addRunes(credited);
        // Vanilla experience is mirrored before the sync, so the client receives both in step.
        RuneBank.mirror(player, data);
        BKNetwork.syncTo(player);
        return credited;
    }

    /** Charge {@code cost}; a negative cost is rejected without any debit. */
    public static boolean charge(Player player, long cost) {
        // The check short-circuits, so RuneBank is never asked to charge a negative cost.
        return cost >= 0L && RuneBank.charge(player, cost);
    }
}
