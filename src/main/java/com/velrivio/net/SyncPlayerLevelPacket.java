/*
 * Sends the client a snapshot of the player's progression: runes, unspent points, level, per-stat
 * allocations, offence and defence, the over-level flag, combat stats and two lists of positions
 * qualified by dimension. encode and decode must read and write the fields in the same order. The
 * combat stats in the middle use CombatStats' own encode and decode, so any change in their layout
 * shifts every field after them. handle passes the decoded packet to ClientLevelState on the
 * client game thread.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.client.ClientLevelState;
import com.velrivio.combat.CombatStats;
import com.velrivio.compat.ClientDispatch;
import com.velrivio.stat.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: pushes the player's level state to the client.
 *
 * @param runes  the player's runes
 * @param graces the dimension + block position keys of graces
 */
public record SyncPlayerLevelPacket(long runes, int statPoints, int championLevel,
        int[] allocated, int offence, int defence, boolean overLevelled, List<GlobalPos> graces,
        CombatStats combat, List<GlobalPos> nearbyBonfires)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncPlayerLevelPacket> TYPE =
            new CustomPacketPayload.Type<>(VelriVio.id("sync_player_level_packet"));
    /**
     * The lambda swaps the argument order, because StreamCodec.of passes the buffer first while
     * encode takes the packet first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerLevelPacket> CODEC =
            StreamCodec.of((buf, packet) -> encode(packet, buf), buf ->
            SyncPlayerLevelPacket.decode(buf));

    @Override
    public CustomPacketPayload.Type<SyncPlayerLevelPacket> type() {
        return TYPE;
    }

    public static void encode(SyncPlayerLevelPacket packet, FriendlyByteBuf buf) {
        buf.writeVarLong(packet.runes);
        buf.writeVarInt(packet.statPoints);
        buf.writeVarInt(packet.championLevel);
        // Always writes exactly Stat.VALUES.length values, whatever the array length: missing
        // entries go out as 0 and extra ones are dropped. For example, an array two entries short
        // sends its last two stats as 0. This keeps the fixed-count read in decode aligned.
        for (int i = 0; i < Stat.VALUES.length; i++) buf.writeVarInt(i < packet.allocated.length ? packet.allocated[i] : 0);
        buf.writeVarInt(packet.offence);
        buf.writeVarInt(packet.defence);
        buf.writeBoolean(packet.overLevelled);
        packet.combat.encode(buf);
        buf.writeVarInt(packet.graces.size());
        for (GlobalPos grace : packet.graces) {
            // Each position goes out as two fields: the dimension id string and the BlockPos
            // packed into a long.
            buf.writeUtf(grace.dimension().location().toString());
            buf.writeLong(grace.pos().asLong());
        }
        buf.writeVarInt(packet.nearbyBonfires.size());
        for (GlobalPos bonfire : packet.nearbyBonfires) {
            buf.writeUtf(bonfire.dimension().location().toString());
            buf.writeLong(bonfire.pos().asLong());
        }
    }

    public static SyncPlayerLevelPacket decode(FriendlyByteBuf buf) {
        long runes = buf.readVarLong();
        int statPoints = buf.readVarInt();
        int championLevel = buf.readVarInt();
        int[] allocated = new int[Stat.VALUES.length];
        for (int i = 0; i < allocated.length; i++) allocated[i] = buf.readVarInt();
        int offence = buf.readVarInt();
        int defence = buf.readVarInt();
        boolean overLevelled = buf.readBoolean();
        CombatStats combat = CombatStats.decode(buf);
        int count = buf.readVarInt();
        List<GlobalPos> graces = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // tryParse yields null for an invalid id. The position long is still read so the
            // stream stays aligned, but the entry is skipped, so graces can end up shorter than
            // count.
            ResourceLocation dimId = ResourceLocation.tryParse(buf.readUtf());
            long pos = buf.readLong();
            if (dimId != null) {
                graces.add(GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dimId), BlockPos.of(pos)));
            }
        }
        int nearby = buf.readVarInt();
        // A count outside 0 to 4096 throws before the list is allocated or any entry is read.
        if(nearby<0||nearby>4096) throw new IllegalArgumentException("Invalid nearby bonfire count");
        List<GlobalPos> nearbyBonfires = new ArrayList<>(nearby);
        for (int i = 0; i < nearby; i++) {
            var dim = ResourceLocation.tryParse(buf.readUtf());
            var pos = BlockPos.of(buf.readLong());
            // As with graces, an unparseable dimension drops the entry while its position is still
            // consumed.
            if (dim != null) nearbyBonfires.add(GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim), pos));
        }
        // allocated always has Stat.VALUES.length entries here, whatever array length the sender
        // held.
        return new SyncPlayerLevelPacket(runes, statPoints, championLevel, allocated, offence, defence, overLevelled, graces, combat, nearbyBonfires);
    }

    public static void handle(SyncPlayerLevelPacket packet, IPayloadContext ctx) {
        // The work is moved to the game thread, and ClientLevelState is reached only on the client
        // distribution.
        ctx.enqueueWork(() -> ClientDispatch.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientLevelState.accept(packet)));
    }
}
