/*
 * Carries a client's request to travel between a bonfire and a waystone and carries it out on the
 * server. The two static factories build the two request shapes, and encode and decode write the
 * fields in one fixed order. The bonfire target is sent behind a presence flag because it is null
 * on the waystone path. The handle method moves the work onto the server thread and picks a
 * GraceActions call from the direction flag.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.grace.GraceActions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: the player is travelling between a bonfire and a waystone.
 *
 *  - {@code toWaystone = true}:  Use a bonfire -> travel to the waystone whose id
 *                                {@link #waystone} is.
 *  - {@code toWaystone = false}: Use a waystone -> travel to the bonfire (in any dimension) named by
 *                                {@link #bonfire}.
 */
public record WaystoneTravelPacket(
        boolean toWaystone,
        BlockPos gracePos,          // origin bonfire (waystone-destination travel)
        UUID waystone,              // the waystone involved (target id, or the used one)
        GlobalPos bonfire           // target bonfire (bonfire travel), null otherwise
) implements CustomPacketPayload {

    /**
     * Identifier for this payload; type() returns it so the network layer can match incoming data
     * to this codec.
     */
    public static final Type<WaystoneTravelPacket> TYPE = new Type<>(VelriVio.id("waystone_travel_packet"));

    /**
     * Wraps the static encode and decode; neither needs registry access, so they take a plain
     * FriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WaystoneTravelPacket> CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(p, buf),
                    buf -> decode(buf)
            );

    /**
     * Bonfire is left null, so encode writes a false presence flag and nothing more.
     */
    public static WaystoneTravelPacket toWaystone(BlockPos gracePos, UUID waystone) {
        return new WaystoneTravelPacket(true, gracePos, waystone, null);
    }

    /**
     * The origin is set to BlockPos.ZERO only because encode always writes a position; handle
     * never reads gracePos on this path.
     */
    public static WaystoneTravelPacket toBonfire(UUID waystone, GlobalPos bonfire) {
        return new WaystoneTravelPacket(false, BlockPos.ZERO, waystone, bonfire);
    }

    @Override
    public Type<WaystoneTravelPacket> type() {
        return TYPE;
    }

    /**
     * Wire order is direction flag, origin position, waystone UUID, presence flag, then the
     * dimension id and packed position only when present; decode must read in exactly this order.
     */
    public static void encode(WaystoneTravelPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.toWaystone);
        buf.writeBlockPos(p.gracePos);
        buf.writeUUID(p.waystone);
        buf.writeBoolean(p.bonfire != null);
        if (p.bonfire != null) {
            buf.writeUtf(p.bonfire.dimension().location().toString());
            buf.writeLong(p.bonfire.pos().asLong());
        }
    }

    public static WaystoneTravelPacket decode(FriendlyByteBuf buf) {
        boolean toWs = buf.readBoolean();
        BlockPos origin = buf.readBlockPos();
        UUID wsId = buf.readUUID();
        GlobalPos bonfire = null;
        if (buf.readBoolean()) {
            // tryParse gives null for a malformed dimension id instead of throwing.
            ResourceLocation dim = ResourceLocation.tryParse(buf.readUtf());
            // The packed position is read even when the dimension failed to parse, so the buffer
            // stays aligned for any following data.
            long packed = buf.readLong();
            if (dim != null) {
                bonfire = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim), BlockPos.of(packed));
            }
        }
        return new WaystoneTravelPacket(toWs, origin, wsId, bonfire);
    }

    public static void handle(WaystoneTravelPacket packet, IPayloadContext context) {
        // Runs the body on the main server thread rather than the network thread, where world and
        // player state can be changed.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // Requests from a missing or dead player are dropped.
            if (player == null || !player.isAlive()) return;
            if (packet.toWaystone) {
                GraceActions.travelToWaystone(player, packet.gracePos, packet.waystone);
            } else if (packet.bonfire != null) {
                GraceActions.travelFromWaystone(player, packet.waystone, packet.bonfire);
            }
        });
    }
}
