// Stand-in for Waystones' WaystonesAPI: waystone lookups, activation checks and guarded teleports.
package net.blay09.mods.waystones.api;

import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.blay09.mods.waystones.api.error.WaystoneTeleportError;
import net.blay09.mods.waystones.core.WaystoneManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class WaystonesAPI {
    private WaystonesAPI() {
    }

    public static List<Waystone> getActivatedWaystones(Player player) {
        return WaystoneManager.getActivatedWaystones(player);
    }

    public static Optional<Waystone> getWaystone(MinecraftServer server, UUID uid) {
        // The server argument is ignored; the lookup goes to the static WaystoneManager map
        // instead of the server's saved waystone data, as Waystones does.
        return WaystoneManager.getWaystoneById(uid);
    }

    public static boolean isWaystoneActivated(Player player, Waystone waystone) {
        return WaystoneManager.isWaystoneActivated(player, waystone);
    }

    /** A context for the entity's trip, handed to {@code preTeleport} before it is returned. */
    public static Either<WaystoneTeleportContext, WaystoneTeleportError> createDefaultTeleportContext(
            Entity entity, Waystone waystone, Consumer<WaystoneTeleportContext> preTeleport) {
        if (!waystone.isValid()) {
            return Either.right(new WaystoneTeleportError("chat.waystones.waystone_missing"));
        }
        WaystoneTeleportContext context = new WaystoneTeleportContext(entity, waystone);
        preTeleport.accept(context);
        return Either.left(context);
    }

    /** Moves the entity to stand beside the destination; the moved entities on success. */
    public static Either<List<Entity>, WaystoneTeleportError> tryTeleport(WaystoneTeleportContext context) {
        Waystone destination = context.getDestination();
        if (!destination.isValid()) {
            return Either.right(new WaystoneTeleportError("chat.waystones.waystone_missing"));
        }
        if (!(context.getEntity() instanceof ServerPlayer player)) {
            return Either.right(new WaystoneTeleportError("chat.waystones.cannot_teleport"));
        }
        ServerLevel level = player.server.getLevel(destination.getDimension());
        if (level == null) {
            return Either.right(new WaystoneTeleportError("chat.waystones.waystone_missing"));
        }
        BlockPos pos = destination.getPos();
        // The player always lands at the same offset from the waystone whichever way it faces, and
        // no cost or cooldown is applied, unlike Waystones.
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5, player.getYRot(), player.getXRot());
        return Either.left(List.of(player));
    }
}
