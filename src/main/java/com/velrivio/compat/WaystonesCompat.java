/*
 * Links bonfire travel to the Waystones API behind guards that answer with an empty list or false
 * whenever the mod is absent, its API doesn't match, or the config switch is off. present probes
 * once and caches the result, checking reflectively for each API method before any direct call is
 * linked; enabled adds the config checks. The public wrappers reach the Handlers class only after
 * enabled passes. Any failure they throw goes to fail, which sets the shared cache to false, so
 * every later call short-circuits for the rest of the session.
 */
package com.velrivio.compat;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;
import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/** The one class that touches Waystones. Every method is a guarded no-op without it. */
public final class WaystonesCompat {
    public static final String MOD_ID = "waystones";

    /** Null = not yet probed. */
    private static volatile Boolean present;

    private WaystonesCompat() {
    }

    public static boolean present() {
        Boolean cached = present;
        if (cached == null) {
            ModList mods = ModList.get();
            if (mods == null) return false; // too early to know; answer without caching
            cached = mods.isLoaded(MOD_ID);
            if (cached) {
                // Each API method that Handlers calls is looked up here first. An incompatible API
                // therefore fails as a caught reflective error, not as a linkage error at the
                // first real call.
                try {
                    Class<?> api = Class.forName(
                            "net.blay09.mods.waystones.api.WaystonesAPI", false,
                            WaystonesCompat.class.getClassLoader());
                    api.getMethod("getActivatedWaystones", Player.class);
                    api.getMethod("getWaystone", MinecraftServer.class, UUID.class);
                    Class<?> stone = Class.forName(
                            "net.blay09.mods.waystones.api.Waystone", false,
                            WaystonesCompat.class.getClassLoader());
                    Class<?> context = Class.forName(
                            "net.blay09.mods.waystones.api.WaystoneTeleportContext", false,
                            WaystonesCompat.class.getClassLoader());
                    api.getMethod("isWaystoneActivated", Player.class, stone);
                    api.getMethod("createDefaultTeleportContext",
                            Entity.class, stone, Consumer.class);
                    api.getMethod("tryTeleport", context);
                    // getName must return the chat Component type; any other return type is
                    // treated as if the method were missing.
                    if (stone.getMethod("getName").getReturnType() != Component.class) {
                        throw new NoSuchMethodException("Waystone.getName Component");
                    }
                } catch (ReflectiveOperationException | LinkageError failure) {
                    cached = false;
                    VelriVio.LOGGER.warn(
                        "Waystones API unavailable; native bonfire travel remains enabled: {}",
                        failure.toString());
                }
            }
            // The result is cached either way, so the lookups and their warning run once unless
            // the cache was still empty.
            present = cached;
            if (cached) {
                VelriVio.LOGGER.info("Waystones found — bonfires and waystones will link up.");
            }
        }
        return cached;
    }

    public static boolean enabled() {
        // The config spec must be loaded before its toggle is read; until then the link counts as
        // off.
        return present() && BKConfig.SPEC.isLoaded()
                && BKConfig.COMMON.waystonesEnabled.get();
    }

    // ---- Waystones state over the published API ----

    /** The waystones this player has activated, from the Waystones API. */
    public static List<Entry> known(Player player) {
        if (!enabled()) return List.of();
        try {
            return Handlers.known(player);
        } catch (Throwable failure) {
            fail("listing waystones", failure);
            return List.of();
        }
    }

    /** Teleports through the API's guarded context, never a raw player move. */
    public static boolean teleportTo(ServerPlayer player, UUID waystone) {
        if (!enabled()) return false;
        try {
            return Handlers.teleportTo(player, waystone);
        } catch (Throwable failure) {
            fail("teleporting to a waystone", failure);
            return false;
        }
    }

    /** Whether the player stands within range of the given waystone. */
    public static boolean isStandingAt(
            ServerPlayer player, UUID waystone, double range) {
        if (!enabled()) return false;
        try {
            return Handlers.isStandingAt(player, waystone, range);
        } catch (Throwable failure) {
            fail("verifying a waystone", failure);
            return false;
        }
    }

    /** A runtime API failure disables the whole Waystones convenience layer for this session. */
    private static void fail(String what, Throwable failure) {
        VelriVio.LOGGER.error("Waystones compat failed while {} — the link is off for this session. "
                + "Report this with the Waystones version.", what, failure);
        // Once the cache is false, present, and with it enabled, answer false without probing
        // again.
        present = Boolean.FALSE;
    }

    /** Holds the direct Waystones API calls, loaded only when used. */
    private static final class Handlers {
        static List<Entry> known(Player player) {
            // Null and invalid waystones are dropped. Each remaining one is copied into an Entry,
            // with its effective display name flattened to a plain string.
            return net.blay09.mods.waystones.api.WaystonesAPI.getActivatedWaystones(player)
                    .stream()
                    .filter(waystone -> waystone != null && waystone.isValid())
                    .map(waystone -> new Entry(
                            waystone.getWaystoneUid(),
                            waystone.getEffectiveName().getString(),
                            waystone.getDimension(),
                            waystone.getPos()))
                    .toList();
        }

        static boolean teleportTo(ServerPlayer player, UUID waystone) {
            Optional<net.blay09.mods.waystones.api.Waystone> target =
                    net.blay09.mods.waystones.api.WaystonesAPI.getWaystone(
                            player.server, waystone);
            if (target.isEmpty()) return false;
            // The player can only travel to waystones they have activated. An unknown or
            // unactivated id returns false before any context is built.
            if (!net.blay09.mods.waystones.api.WaystonesAPI.isWaystoneActivated(
                    player, target.get())) {
                return false;
            }
            Either<net.blay09.mods.waystones.api.WaystoneTeleportContext,
                    net.blay09.mods.waystones.api.error.WaystoneTeleportError> context =
                    net.blay09.mods.waystones.api.WaystonesAPI.createDefaultTeleportContext(
                            player, target.get(), ignored -> {});
            // The Either's left side holds the context and its right side an error. An error here,
            // or an error from tryTeleport itself, yields false.
            if (context.left().isEmpty()) return false;
            return net.blay09.mods.waystones.api.WaystonesAPI.tryTeleport(context.left().get())
                    .left().isPresent();
        }

        static boolean isStandingAt(
                ServerPlayer player, UUID waystone, double range) {
            Optional<net.blay09.mods.waystones.api.Waystone> found =
                    net.blay09.mods.waystones.api.WaystonesAPI.getWaystone(
                            player.server, waystone);
            if (found.isEmpty()) return false;
            net.blay09.mods.waystones.api.Waystone stone = found.get();
            // A waystone in another dimension never counts, whatever its coordinates.
            if (!stone.isValid() || !stone.getDimension()
                    .equals(player.level().dimension())) {
                return false;
            }
            BlockPos pos = stone.getPos();
            // Measures to the block's centre and compares squared distances. Example: a waystone
            // at (10, 64, 10) is measured from (10.5, 64.5, 10.5), and range 3 accepts any squared
            // distance up to 9.
            return player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D,
                    pos.getZ() + 0.5D) <= range * range;
        }
    }

    public record Entry(UUID id, String name, ResourceKey<Level> dimension, BlockPos pos) {
        /**
         * Pairs dimension and position into one location that is valid across dimensions.
         */
        public GlobalPos globalPos() {
            return GlobalPos.of(dimension, pos);
        }
    }
}
