/*
 * Reads an optional minimum-stamina value from another mod's config through method handles, and
 * returns 0 whenever that mod, its config or the value is unavailable. The first call to minimum
 * runs probe once under a lock, which builds a Bridge of handles. Each later call uses those
 * handles to check that the spec is loaded and then to read the value. Any failure while probing
 * or reading clears the shared bridge through disable, so every later call returns 0 for the rest
 * of the session.
 */
package com.velrivio.compat;

import com.velrivio.VelriVio;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Supplier;

import net.neoforged.fml.ModList;

/** Resolves optional Epic Fight Poise's configured minimum-stamina floor. */
public final class PoiseStaminaCompat {
    /**
     * Every handle is adapted to an Object-typed signature, so the invokeExact call sites in
     * minimum match exactly without naming the other mod's classes.
     */
    private record Bridge(MethodHandle spec, MethodHandle value, MethodHandle loaded, MethodHandle read) {}

    private static volatile boolean probed;
    private static volatile Bridge bridge;
    private static boolean failureReported;

    private PoiseStaminaCompat() {
    }

    /**
     * Example: a configured 3.5 returns 3.5. A configured -1 or NaN throws inside the try,
     * disables the bridge and returns 0 now and on every later call.
     */
    public static double minimum() {
        if (!probed) probe();
        Bridge current = bridge;
        if (current == null) return 0.0D;
        try {
            Object spec = current.spec().invokeExact();
            // An unloaded spec returns 0 without disabling anything, so the floor takes effect
            // once the config finishes loading.
            if (spec == null || !(boolean) current.loaded().invokeExact(spec)) return 0.0D;
            Object value = current.value().invokeExact();
            Object configured = current.read().invokeExact(value);
            if (!(configured instanceof Number number)) {
                throw new IllegalStateException("Poise minimum stamina is not numeric");
            }
            double minimum = number.doubleValue();
            if (!Double.isFinite(minimum) || minimum < 0.0D) {
                throw new IllegalStateException("Poise minimum stamina is not finite and nonnegative");
            }
            return minimum;
        } catch (Throwable failure) {
            if (failure instanceof VirtualMachineError fatal) throw fatal;
            if (failure instanceof ThreadDeath threadDeath) throw threadDeath;
            disable(failure);
            return 0.0D;
        }
    }

    private static synchronized void probe() {
        if (probed) return;
        try {
            if (!ModList.get().isLoaded("epicfight_poise")) return;
            ClassLoader loader = PoiseStaminaCompat.class.getClassLoader();
            // Classes are resolved without initialization, so a mismatch fails here as a caught
            // reflective or linkage error and not later inside minimum.
            Class<?> config = Class.forName("com.epicfightaddon.config.PoiseConfig", false, loader);
            Class<?> spec = Class.forName("net.neoforged.neoforge.common.ModConfigSpec", false, loader);
            Class<?> value = Class.forName("net.neoforged.neoforge.common.ModConfigSpec$DoubleValue", false, loader);
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            bridge = new Bridge(
                    lookup.findStaticGetter(config, "SPEC", spec).asType(MethodType.methodType(Object.class)),
                    lookup.findStaticGetter(config, "MIN_MAX_STAMINA", value).asType(MethodType.methodType(Object.class)),
                    lookup.findVirtual(spec, "isLoaded", MethodType.methodType(boolean.class))
                            .asType(MethodType.methodType(boolean.class, Object.class)),
                    lookup.findVirtual(Supplier.class, "get", MethodType.methodType(Object.class))
                            .asType(MethodType.methodType(Object.class, Object.class)));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        } finally {
            probed = true;
        }
    }

    /**
     * Synchronized with probe so the report flag is read and set under one lock, which means the
     * warning is logged at most once.
     */
    private static synchronized void disable(Throwable failure) {
        bridge = null;
        if (!failureReported) {
            failureReported = true;
            VelriVio.LOGGER.warn("Poise stamina minimum unavailable; using no optional stamina floor: {}",
                    failure.toString());
        }
    }
}
