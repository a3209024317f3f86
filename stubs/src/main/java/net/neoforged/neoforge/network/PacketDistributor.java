// Stand-in for NeoForge's PacketDistributor: sends payloads between the server and the one in-process client, through their codecs.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * One JVM holds the server and one client. A payload is encoded with its registered codec, decoded
 * back, and handed to its handler: one sent to the server runs with the client's ServerPlayer as the
 * context's player; one sent to a player reaches the client only when that player is the client's
 * (same UUID as {@code Minecraft.getInstance().player}), and runs with the LocalPlayer.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger("PacketDistributor");

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = clientServerPlayer();
        if (sender == null) return;
        deliver(payload, sender, false);
        for (CustomPacketPayload other : payloads) deliver(other, sender, false);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = clientPlayer();
        if (client == null || !client.getUUID().equals(player.getUUID())) return;
        deliver(payload, client, true);
        for (CustomPacketPayload other : payloads) deliver(other, client, true);
    }

    /** Every player in the entity's level, other than the entity itself, counts as tracking it. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        ServerPlayer receiver = clientServerPlayer();
        if (receiver == null || receiver == entity || receiver.getUUID().equals(entity.getUUID())) return;
        if (receiver.level() != entity.level()) return;
        sendToPlayer(receiver, payload, payloads);
    }

    private static LocalPlayer clientPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }

    /** The server's player for the in-process client (same UUID), or null without a client player. */
    private static ServerPlayer clientServerPlayer() {
        LocalPlayer client = clientPlayer();
        if (client == null) return null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return client.serverPlayer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getUUID().equals(client.getUUID())) return player;
        }
        return null;
    }

    private static RegistryAccess registries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? RegistryAccess.EMPTY : server.registryAccess();
    }

    private static void deliver(CustomPacketPayload payload, Player receiver, boolean toClient) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (toClient ? !registration.toClient() : !registration.toServer()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        }
        handle(registration, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Registration<T> registration,
            CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes()
                    + " bytes unread");
        }
        registration.handler().handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Payload work failed", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
