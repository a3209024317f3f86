package com.velrivio.client.grace;

import com.velrivio.grace.GraceSeatEntity;
import com.velrivio.net.GraceActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of sitting at a grace: asks the server to stand the player up
 * when the grace screen closes, and keeps asking every 20 ticks while the
 * player is still seated with no screen open.
 */
public final class GraceSession {
    private GraceSession() {}

    /**
     * Null when no session is known; stand requests then send BlockPos.ZERO in its place.
     */
    private static BlockPos gracePos;
    /** Client ticks until stand is sent again. */
    private static int retryIn = 0;

    static void begin(BlockPos pos) {
        gracePos = pos;
    }

    /** Asks the server to stand the player up if they are on a grace seat. */
    public static void leave() {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!(mc.player.getVehicle() instanceof GraceSeatEntity)) return;
        PacketDistributor.sendToServer(
                GraceActionPacket.simple(GraceActionPacket.Action.STAND,
                        gracePos == null ? BlockPos.ZERO : gracePos));
        // Arms the retry so tick() resends after 20 ticks if the player is still seated.
        retryIn = 20;
    }

    public static void tick() {
        var mc = Minecraft.getInstance();
        // No player means no session, so all state resets.
        if (mc.player == null) { gracePos = null; retryIn = 0; return; }

        // Countdown runs even while a screen is open, so a resend can go out as soon as the screen
        // closes.
        if (retryIn > 0) retryIn--;
        // Once the player has left the seat, the retry stops and the stored position is dropped.
        if (!(mc.player.getVehicle() instanceof GraceSeatEntity)) { gracePos = null; return; }

        // While a screen is open the player stays seated.
        if (mc.screen != null) return;

        if (retryIn == 0) {
            PacketDistributor.sendToServer(
                    GraceActionPacket.simple(GraceActionPacket.Action.STAND,
                            gracePos == null ? BlockPos.ZERO : gracePos));
            retryIn = 20;
        }
    }
}
