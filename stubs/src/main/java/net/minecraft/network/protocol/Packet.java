// Stand-in for Minecraft's Packet: a vanilla packet sent over a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
