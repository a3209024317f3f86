package com.velrivio.grace;

import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.registry.ModBlocks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * On respawn, moves the player to the nearest discovered grace within range
 * of where they died, if there is one.
 */
@EventBusSubscriber(modid = "bk_levels")
public final class GraceBedRange {
    private GraceBedRange() {}

    /** Death positions, consumed at the next respawn. Kept in memory only. */
    private static final Map<UUID, GlobalPos> LAST_DEATH = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        LAST_DEATH.put(player.getUUID(),
                GlobalPos.of(player.level().dimension(), player.blockPosition()));
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The entry is removed whether or not a move follows, so a stale death is never reused.
        GlobalPos died = LAST_DEATH.remove(player.getUUID());
        // Returning from the End is not treated as a death respawn.
        if (died == null || event.isEndConquered()) {
            return;
        }
        // Config values cannot be read before the spec loads.
        if (!BKConfig.SPEC.isLoaded()) {
            return;
        }
        int range = BKConfig.COMMON.graceBedRange.get();
        if (range <= 0) {
            return;
        }

        ServerLevel level = player.server.getLevel(died.dimension());
        if (level == null) {
            return;
        }

        // Nearest discovered grace in the dimension you died in.
        double bestSq = (double) range * range;
        GlobalPos best = null;
        LevelData data = LevelCapability.of(player);
        for (GlobalPos grace : data.getDiscoveredGraces()) {
            if (!grace.dimension().equals(died.dimension())) {
                continue;
            }
            double d = grace.pos().distSqr(died.pos());
            // Using <= keeps the grace at the range edge. Among graces at equal distance, the last
            // one met wins.
            if (d <= bestSq) {
                bestSq = d;
                best = grace;
            }
        }
        if (best == null) {
            return;
        }
        // Only the nearest grace is checked. If its block is gone, it is forgotten and nothing
        // else is tried this time.
        if (!level.getBlockState(best.pos()).is(ModBlocks.SITE_OF_GRACE.get())) {
            data.forgetGrace(best); // the grace is gone; do not send the player there
            return;
        }
        // Skips the move when the vanilla respawn already landed within 8 blocks of the grace.
        if (player.level().dimension().equals(best.dimension())
                && player.blockPosition().closerThan(best.pos(), 8)) {
            return; // already there
        }

        // Move from wherever the vanilla respawn placed the player.
        GraceActions.arrive(player, level, best.pos());
        player.displayClientMessage(
                Component.translatable("message.bk_levels.grace_wake").withStyle(ChatFormatting.GOLD), false);
    }
}
