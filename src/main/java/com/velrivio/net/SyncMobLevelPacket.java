/*
 * Sends the level of one mob, keyed by its network entity id, from server to client. Encode writes
 * the id and then the level as variable-length ints, and decode reads them back in the same order.
 * The handle method queues the pair on the main thread and forwards it, on the client only, to
 * ClientLevelState.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.client.ClientLevelState;
import com.velrivio.compat.ClientDispatch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client: the level of the mob with {@code entityId}. */
public record SyncMobLevelPacket(int entityId, int level) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncMobLevelPacket> TYPE =
            new CustomPacketPayload.Type<>(VelriVio.id("sync_mob_level_packet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncMobLevelPacket> CODEC =
            StreamCodec.of((buf, p) -> encode(p, buf), buf -> decode(buf));

    @Override
    public Type<SyncMobLevelPacket> type() { return TYPE; }

    public static void encode(SyncMobLevelPacket packet, FriendlyByteBuf buf) {
        buf.writeVarInt(packet.entityId);
        // A negative level still round-trips but costs five bytes, because a VarInt's sign bit
        // forces its longest encoding.
        buf.writeVarInt(packet.level);
    }

    public static SyncMobLevelPacket decode(FriendlyByteBuf buf) {
        return new SyncMobLevelPacket(buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(SyncMobLevelPacket packet, IPayloadContext ctx) {
        // The record is unpacked here, so the client state receives two plain ints rather than the
        // packet itself.
        ctx.enqueueWork(() ->
                ClientDispatch.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientLevelState.acceptMobLevel(packet.entityId(), packet.level())));
    }
}
