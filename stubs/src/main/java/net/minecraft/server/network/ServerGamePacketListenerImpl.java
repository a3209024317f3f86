// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; vanilla packets sent on it go nowhere here.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl(ServerPlayer player) {
    }

    /** Sends a packet to the player's client; nothing here receives vanilla packets. */
    public void send(Packet<?> packet) {
    }
}
