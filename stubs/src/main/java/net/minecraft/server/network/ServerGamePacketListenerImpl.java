// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are kept and handed to a receiver.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> receiver = packet -> { };

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Sends a packet to the player's client: it is recorded and passed to the receiver (the client side). */
    public void send(Packet<?> packet) {
        sent.add(packet);
        receiver.accept(packet);
    }

    public void setReceiver(Consumer<Packet<?>> receiver) {
        this.receiver = receiver;
    }

    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
