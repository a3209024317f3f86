/*
 * Carries one grace-screen request from client to server: an Action, the grace position, and
 * optional fields that only some actions use. The factory methods fill in just the fields their
 * action needs, so statOrdinal and count are reused: statOrdinal also holds the stash tab, and
 * count holds level counts, allocation amounts and pass-time amounts. The codec writes the fixed
 * fields first, then a presence flag before each nullable field. handle defers onto the server
 * thread and dispatches to GraceActions.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.grace.GraceActions;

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
 * Grace-screen actions, client -> server. They are handled on the server thread, and only for a living player.
 */
public record GraceActionPacket(
    Action action,
    BlockPos gracePos,
    int statOrdinal,
    int count,
    GlobalPos target,
    int[] raises
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GraceActionPacket> TYPE =
        new CustomPacketPayload.Type<>(VelriVio.id("grace_action_packet"));

    /**
     * Decoding reads fields in the exact order encode writes them, so any field change must be
     * made on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GraceActionPacket> CODEC =
        StreamCodec.of((buf, packet) -> encode(packet, buf), buf -> decode(buf));

    @Override
    public CustomPacketPayload.Type<GraceActionPacket> type() {
        return TYPE;
    }

    /** Requests {@code count} level-ups at a grace. */
    public static GraceActionPacket levelUp(BlockPos grace, int count) {
        // statOrdinal is unused for this action and sent as 0.
        return new GraceActionPacket(Action.LEVEL_UP, grace, 0, count, null, null);
    }

    public static GraceActionPacket allocate(BlockPos grace, int statOrdinal, int amount) {
        return new GraceActionPacket(Action.ALLOCATE, grace, statOrdinal, amount, null, null);
    }

    public static GraceActionPacket simple(Action action, BlockPos grace) {
        return new GraceActionPacket(action, grace, 0, 0, null, null);
    }

    public static GraceActionPacket teleport(BlockPos grace, GlobalPos target) {
        return new GraceActionPacket(Action.TELEPORT, grace, 0, 0, target, null);
    }

    /** Confirms {@code levels} pending levels together with the per-stat {@code raises}. */
    public static GraceActionPacket confirm(BlockPos grace, int levels, int[] raises) {
        return new GraceActionPacket(Action.CONFIRM, grace, 0, levels, null, raises);
    }

    public static GraceActionPacket openStash(BlockPos grace, int tab) {
        // The tab travels in the statOrdinal slot; handle passes it back out to openStash.
        return new GraceActionPacket(Action.OPEN_STASH, grace, tab, 0, null, null);
    }

    public static void encode(GraceActionPacket packet, FriendlyByteBuf buf) {
        // Enums are written by ordinal, so the constant order in Action is part of the wire
        // format.
        buf.writeEnum(packet.action);
        buf.writeBlockPos(packet.gracePos);
        buf.writeVarInt(packet.statOrdinal);
        buf.writeVarInt(packet.count);
        // A boolean precedes each nullable field; decode reads it to know whether the field's data
        // follows.
        buf.writeBoolean(packet.target != null);
        if (packet.target != null) {
            // The dimension travels as its string id, followed by the position packed into a long.
            buf.writeUtf(packet.target.dimension().location().toString());
            buf.writeLong(packet.target.pos().asLong());
        }
        buf.writeBoolean(packet.raises != null);
        if (packet.raises != null) {
            buf.writeVarIntArray(packet.raises);
        }
    }

    public static GraceActionPacket decode(FriendlyByteBuf buf) {
        Action action = buf.readEnum(Action.class);
        BlockPos gracePos = buf.readBlockPos();
        int statOrdinal = buf.readVarInt();
        int count = buf.readVarInt();
        GlobalPos target = null;
        if (buf.readBoolean()) {
            // tryParse yields null for a malformed id. The long is still read afterwards, keeping
            // later fields aligned, and target simply stays null.
            ResourceLocation dimId = ResourceLocation.tryParse(buf.readUtf());
            long packed = buf.readLong();
            if (dimId != null) {
                target = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dimId), BlockPos.of(packed));
            }
        }
        // The length is capped at 64 entries on read; a longer array fails to decode.
        int[] raises = buf.readBoolean() ? buf.readVarIntArray(64) : null;
        return new GraceActionPacket(action, gracePos, statOrdinal, count, target, raises);
    }

    public static void handle(GraceActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The cast holds because this payload is registered server-bound only; a dead or
            // absent player makes the whole request a no-op.
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null || !player.isAlive()) {
                return;
            }
            switch (packet.action) {
                case LEVEL_UP -> GraceActions.levelUp(player, packet.gracePos, packet.count);
                case ALLOCATE -> GraceActions.allocate(player, packet.gracePos, packet.statOrdinal, packet.count);
                case RESPEC -> GraceActions.respec(player, packet.gracePos);
                case REST -> GraceActions.rest(player, packet.gracePos);
                case OPEN_STASH -> GraceActions.openStash(player, packet.gracePos, packet.statOrdinal);
                case TELEPORT -> {
                    // A teleport whose target was omitted or failed to parse is ignored instead of
                    // being dispatched.
                    if (packet.target != null) {
                        GraceActions.teleportToGrace(player, packet.gracePos, packet.target);
                    }
                }
                case TELEPORT_RESPAWN -> GraceActions.teleportToRespawn(player, packet.gracePos);
                // raises may be null here when the client sent none.
                case CONFIRM -> GraceActions.confirm(player, packet.gracePos, packet.count, packet.raises);
                // STAND ignores the grace position entirely.
                case STAND -> GraceActions.stand(player);
                case UPGRADE -> GraceActions.upgrade(player, packet.gracePos);
                case SALVAGE -> GraceActions.salvage(player, packet.gracePos);
                case OPEN_SMITH -> GraceActions.openSmithing(player, packet.gracePos);
                // count is passed on as the amount of time to pass.
                case PASS_TIME -> GraceActions.passTime(player, packet.gracePos, packet.count);
            }
        });
    }

    /**
     * Wire values are these ordinals: appending is compatible, but reordering or removing
     * constants changes what older clients' values mean.
     */
    public enum Action {
        LEVEL_UP, ALLOCATE, RESPEC, REST, OPEN_STASH, TELEPORT, TELEPORT_RESPAWN, CONFIRM, STAND, UPGRADE, SALVAGE, OPEN_SMITH, PASS_TIME
    }
}
