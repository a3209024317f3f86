// Stand-in for Minecraft's ClientPacketListener: the client's connection; sendCommand hands the command to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commandSink;

    /** The sink runs a command (without the slash) as the logged-in player on the server. */
    public ClientPacketListener(Consumer<String> commandSink) {
        this.commandSink = commandSink;
    }

    public void sendCommand(String command) {
        commandSink.accept(command);
    }
}
