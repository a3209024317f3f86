/*
 * Lowers a server-side player's Paraglider stamina to its maximum when it exceeds it, calling the
 * mod's Stamina API through method handles. The first call binds four handles under a lock and
 * stores them in bridge; probed stays true afterwards, so binding is tried once. Any call failure
 * other than a virtual machine error or ThreadDeath clears bridge, turning later calls into
 * no-ops, and the warning is logged at most once.
 */
package com.velrivio.compat;

import com.velrivio.VelriVio;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Clamps Paraglider's stamina to its current maximum.
 *
 * <p>Calls are reflected solely behind Paraglider's presence. Failed probing disables
 * the clamp and reports once.
 */
public final class ParagliderCompat {
    private static volatile boolean probed;
    private static volatile Bridge bridge;
    /**
     * Not volatile, but only touched inside the synchronized disable, which orders its reads and
     * writes.
     */
    private static boolean failureReported;

    private record Bridge(MethodHandle get, MethodHandle stamina, MethodHandle maximum, MethodHandle set) {
    }

    private ParagliderCompat() {
    }

    public static void clampStamina(Player player) {
        // A null player or a client-side player is ignored; stamina is only adjusted on the
        // logical server.
        if (player == null || player.level().isClientSide) {
            return;
        }
        // Unlocked fast path; probe re-checks probed under the lock, so concurrent first calls
        // bind only once.
        if (!probed) {
            probe();
        }
        // Read once into a local so one call uses one bridge even if disable runs concurrently.
        Bridge current = bridge;
        if (current == null) {
            return;
        }
        try {
            Object stamina = current.get().invokeExact(player);
            // A null Stamina from get leaves nothing to clamp.
            if (stamina == null) {
                return;
            }
            // The int casts match the return type fixed by asType, which invokeExact requires
            // exactly.
            int value = (int) current.stamina().invokeExact(stamina);
            int maximum = (int) current.maximum().invokeExact(stamina);
            // The clamp only ever lowers stamina; 120 with a maximum of 100 becomes 100.
            // A negative maximum leaves it untouched.
            if (maximum >= 0 && value > maximum) {
                // The exact invocation needs the (Object, int) void shape produced by asType,
                // so maximum must stay an int.
                current.set().invokeExact(stamina, maximum);
            }
        } catch (Throwable failure) {
            if (failure instanceof VirtualMachineError fatal) {
                throw fatal;
            }
            if (failure instanceof ThreadDeath fatal) {
                throw fatal;
            }
            disable(failure);
        }
    }

    private static synchronized void probe() {
        if (probed) {
            return;
        }
        try {
            if (!ModList.get().isLoaded("paraglider")) {
                return;
            }
            ClassLoader loader = ParagliderCompat.class.getClassLoader();
            Class<?> stamina = Class.forName("tictim.paraglider.api.stamina.Stamina", false, loader);
            var lookup = MethodHandles.publicLookup();
            // Each handle is adapted to take the stamina instance as Object, so the invokeExact
            // calls in clampStamina match without naming Paraglider's class.
            bridge = new Bridge(
                    lookup.findStatic(stamina, "get", MethodType.methodType(stamina, Player.class))
                            .asType(MethodType.methodType(Object.class, Player.class)),
                    lookup.findVirtual(stamina, "stamina", MethodType.methodType(int.class))
                            .asType(MethodType.methodType(int.class, Object.class)),
                    lookup.findVirtual(stamina, "maxStamina", MethodType.methodType(int.class))
                            .asType(MethodType.methodType(int.class, Object.class)),
                    lookup.findVirtual(stamina, "setStamina", MethodType.methodType(void.class, int.class))
                            .asType(MethodType.methodType(void.class, Object.class, int.class)));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        } finally {
            // Marks probing done even when the mod is absent or a lookup failed, so probe never
            // binds twice.
            probed = true;
        }
    }

    private static synchronized void disable(Throwable failure) {
        bridge = null;
        // Guarded by the synchronized method, so the warning appears once even if several failures
        // arrive together.
        if (!failureReported) {
            failureReported = true;
            VelriVio.LOGGER.warn("Paraglider stamina clamping unavailable; maximum-stamina attributes remain active: {}",
                    failure.toString());
        }
    }
}
