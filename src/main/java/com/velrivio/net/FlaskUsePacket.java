/*
 * Carries one boolean from client to server asking to start or stop drinking from a flask. The
 * codec routes that boolean through encode and decode, and handle defers the work to the main
 * server thread, where it calls beginDrink or cancelDrink on FlaskSwap for the sending player.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.flask.FlaskSwap;
import com.velrivio.flask.Flasks;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server. {@code begin=true} starts drinking; {@code begin=false} cancels.
 *  Ignored while flasks are disabled. */
public record FlaskUsePacket(boolean begin) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FlaskUsePacket> TYPE =
            new CustomPacketPayload.Type<>(VelriVio.id("flask_use_packet"));

    /**
     * Adapts the static encode and decode pair to the codec API; the lambda swaps the argument
     * order because StreamCodec.of hands its encoder the buffer first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlaskUsePacket> CODEC =
            StreamCodec.of((buf, p) -> encode(p, buf), buf -> decode(buf));

    @Override
    public Type<FlaskUsePacket> type() { return TYPE; }

    public static void encode(FlaskUsePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.begin);
    }

    public static FlaskUsePacket decode(FriendlyByteBuf buf) {
        return new FlaskUsePacket(buf.readBoolean());
    }

    public static void handle(FlaskUsePacket packet, IPayloadContext ctx) {
        // Payload handlers can run off the main thread, so the state change is queued onto it
        // instead of touching the player directly.
        ctx.enqueueWork(() -> {
            // Packets from anything other than a server player, or arriving while flasks are
            // disabled, are dropped with no reply.
            if (!(ctx.player() instanceof ServerPlayer player) || !Flasks.enabled()) return;
            if (packet.begin) {
                FlaskSwap.beginDrink(player);
            } else {
                FlaskSwap.cancelDrink(player);
            }
        });
    }
}
