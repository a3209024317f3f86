/*
 * Pushes the server's current flask charge count and its maximum to the client, which hands the
 * pair to ClientFlaskState. Both ints travel as variable-length ints. The handle method queues the
 * update on the main thread before dispatching it only on the client side.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.client.ClientFlaskState;
import com.velrivio.compat.ClientDispatch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: the authoritative flask charges and their maximum. */
public record SyncFlaskPacket(int charges, int maxCharges) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncFlaskPacket> TYPE =
            new CustomPacketPayload.Type<>(VelriVio.id("sync_flask_packet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFlaskPacket> CODEC =
            StreamCodec.of((buf, p) -> encode(p, buf), buf -> decode(buf));

    @Override
    public Type<SyncFlaskPacket> type() { return TYPE; }

    public static void encode(SyncFlaskPacket packet, FriendlyByteBuf buffer) {
        // Write order must match the read order in decode, charges first and maxCharges second;
        // small counts such as 3 take one byte each.
        buffer.writeVarInt(packet.charges);
        buffer.writeVarInt(packet.maxCharges);
    }

    public static SyncFlaskPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the first readVarInt fills
        // charges and the second fills maxCharges.
        return new SyncFlaskPacket(buffer.readVarInt(), buffer.readVarInt());
    }

    public static void handle(SyncFlaskPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() ->
                ClientDispatch.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientFlaskState.accept(packet)));
    }
}
