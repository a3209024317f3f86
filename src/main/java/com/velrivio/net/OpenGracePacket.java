/*
 * Tells the client to open the grace screen for a given block position. The position travels as a
 * single block position through encode and decode. The handle method queues the work onto the game
 * thread, then routes it, on the client only, to GraceScreenOpener with the decoded position.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.client.grace.GraceScreenOpener;
import com.velrivio.compat.ClientDispatch;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: open the grace screen at {@code pos}. */
public record OpenGracePacket(BlockPos pos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenGracePacket> TYPE =
            new CustomPacketPayload.Type<>(VelriVio.id("open_grace_packet"));

    /**
     * Wraps encode and decode; the wrapper lambda reorders arguments because the codec's encoder
     * receives the buffer before the payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGracePacket> CODEC =
            StreamCodec.of((buf, p) -> encode(p, buf), buf -> decode(buf));

    @Override
    public Type<OpenGracePacket> type() { return TYPE; }

    public static void encode(OpenGracePacket packet, FriendlyByteBuf buf) {
        buf.writeBlockPos(packet.pos);
    }

    public static OpenGracePacket decode(FriendlyByteBuf buf) {
        return new OpenGracePacket(buf.readBlockPos());
    }

    /**
     * enqueueWork moves the call off the network thread, since a screen has to be opened from the
     * main client thread.
     */
    public static void handle(OpenGracePacket packet, IPayloadContext ctx) {
        // Screen opening is client-only -> isolated via the unsafe-run accessor,
        // so GraceScreenOpener is only reached on the client.
        ctx.enqueueWork(() ->
                ClientDispatch.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        GraceScreenOpener.open(packet.pos())));
    }
}
