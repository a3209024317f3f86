// Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread work queue for one payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player for a payload sent to the server, the client's own player for one sent to a client. */
    Player player();

    /** Runs the work on the receiving side's main thread (here: at once, in the caller's thread). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
