/*
 * Static entry point for the mod's networking. register binds five server-to-client and three
 * client-to-server payload types to their codecs and handlers. The other methods build packets
 * from current server-side state and push them through PacketDistributor, either to one player or
 * to everyone tracking an entity.
 */
package com.velrivio.net;

import com.velrivio.combat.CombatStats;
import com.velrivio.flask.FlaskCharges;
import com.velrivio.flask.Flasks;
import com.velrivio.grace.BonfireMapIndex;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers and dispatches BK Levels' network packets.
 */
public final class BKNetwork {

    private BKNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // "8" is the protocol version for this registrar; a client and server reporting different
        // versions do not share these payloads.
        PayloadRegistrar registrar = event.registrar("8");

        registrar.playToClient(OpenClassPacket.TYPE, OpenClassPacket.CODEC, OpenClassPacket::handle);
        registrar.playToClient(SyncPlayerLevelPacket.TYPE, SyncPlayerLevelPacket.CODEC, SyncPlayerLevelPacket::handle);
        registrar.playToClient(SyncMobLevelPacket.TYPE, SyncMobLevelPacket.CODEC, SyncMobLevelPacket::handle);
        registrar.playToClient(OpenGracePacket.TYPE, OpenGracePacket.CODEC, OpenGracePacket::handle);
        registrar.playToServer(GraceActionPacket.TYPE, GraceActionPacket.CODEC, GraceActionPacket::handle);
        registrar.playToClient(SyncFlaskPacket.TYPE, SyncFlaskPacket.CODEC, SyncFlaskPacket::handle);
        registrar.playToServer(FlaskUsePacket.TYPE, FlaskUsePacket.CODEC, FlaskUsePacket::handle);
        registrar.playToServer(WaystoneTravelPacket.TYPE, WaystoneTravelPacket.CODEC, WaystoneTravelPacket::handle);
    }

    /** Pushes a player's flask charges and maximum to their own client; skipped while the player has no connection. */
    public static void syncFlask(ServerPlayer player) {
        // Without a connection there is nothing to send to, so the sync is silently dropped.
        if (player.connection == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player,
            new SyncFlaskPacket(FlaskCharges.get(player), Flasks.maxCharges()));
    }

    /** Pushes a player's current progression to their client. */
    public static void syncTo(ServerPlayer player) {
        LevelData data = LevelCapability.of(player);
        // Indexed by stat ordinal and sized to Stat.VALUES, so the client can read entries back by
        // ordinal. Each entry is points above the base; for example, 14 owned with a base of 10
        // sends 4.
        int[] allocated = new int[Stat.VALUES.length];
        for (Stat stat : Stat.VALUES) {
            allocated[stat.ordinal()] = Stats.owned(player, stat) - Stats.base();
        }
        // The argument order here must match the SyncPlayerLevelPacket constructor.
        PacketDistributor.sendToPlayer(player, new SyncPlayerLevelPacket(
            data.getRunes(), data.getStatPoints(), data.getChampionLevel(), allocated,
            data.getOffence(), data.getDefence(), data.isOverLevelled(),
            data.getDiscoveredGraces(), CombatStats.of(player), BonfireMapIndex.forPlayer(player)));
    }

    /** Tells one client the level of a mob. */
    public static void sendMobLevel(ServerPlayer to, int entityId, int level) {
        // Targets a single client, whereas broadcastMobLevel reaches every player tracking the
        // entity.
        PacketDistributor.sendToPlayer(to, new SyncMobLevelPacket(entityId, level));
    }

    /** Tells every client tracking an entity its level. */
    public static void broadcastMobLevel(Entity entity, int level) {
        // The entity's network id, not its UUID, identifies the mob on the client.
        PacketDistributor.sendToPlayersTrackingEntity(entity, new SyncMobLevelPacket(entity.getId(), level));
    }
}
