/*
 * Saves and restores a few fields of the Epic Fight player patch around the class preview,
 * reaching them only through reflection so the mod stays optional. The first capture() probes the
 * mod's classes, method and fields once and caches them in static fields. If the mod is absent or
 * its shape differs, the class disables itself and capture() returns null from then on. An
 * instance snapshots the patch's model yaw pair, its use-model-yaw flag and the static compute
 * shader setting, and close() writes them back.
 */
package com.velrivio.client.classes;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

final class EpicFightInventoryState implements AutoCloseable {
    /**
     * Set before probing starts, so the probe runs at most once even if it throws partway.
     */
    private static boolean probed;
    /**
     * Once true it is never cleared for the life of the class, and every later capture() returns
     * null.
     */
    private static boolean disabled;
    private static Class<?> localPatch;
    private static Method getPatch;
    private static Field modelYaw;
    private static Field previousModelYaw;
    private static Field useModelYaw;
    private static Field computeShader;

    private final Object patch;
    private final float yaw;
    private final float oldYaw;
    private final boolean useYaw;
    private final boolean compute;

    private EpicFightInventoryState(Object patch)
            throws IllegalAccessException {
        this.patch = patch;
        yaw = modelYaw.getFloat(patch);
        oldYaw = previousModelYaw.getFloat(patch);
        useYaw = useModelYaw.getBoolean(patch);
        // This is a static field, so it is read with a null target.
        compute = computeShader.getBoolean(null);
    }

    static EpicFightInventoryState capture(Entity player) {
        if (!probed) probe();
        // Returning null lets try-with-resources skip close() entirely.
        if (disabled) return null;
        try {
            // Static lookup of the entity's patch as LocalPlayerPatch; a null result means there
            // is nothing to save.
            Object patch = getPatch.invoke(null, player, localPatch);
            return patch == null ? null : new EpicFightInventoryState(patch);
        } catch (InvocationTargetException error) {
            Throwable cause = error.getCause();
            // JVM-level errors are rethrown rather than turned into a quiet disable.
            if (cause instanceof VirtualMachineError vmError) throw vmError;
            if (cause instanceof ThreadDeath threadDeath) throw threadDeath;
            disable(cause == null ? error : cause);
            return null;
        } catch (ReflectiveOperationException | RuntimeException
                 | LinkageError error) {
            disable(error);
            return null;
        }
    }

    private static void probe() {
        probed = true;
        try {
            ClassLoader loader = EpicFightInventoryState.class.getClassLoader();
            // Passing false to forName loads the class without running the mod's static
            // initialisers.
            localPatch = Class.forName(
                    "yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch",
                    false, loader);
            Class<?> playerPatch = Class.forName(
                    "yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch",
                    false, loader);
            Class<?> capabilities = Class.forName(
                    "yesman.epicfight.world.capabilities.EpicFightCapabilities",
                    false, loader);
            getPatch = capabilities.getMethod("getEntityPatch",
                    Entity.class, Class.class);
            modelYaw = field(playerPatch, "modelYRot", float.class);
            previousModelYaw = field(playerPatch, "modelYRotO", float.class);
            useModelYaw = field(playerPatch, "useModelYRot", boolean.class);
            computeShader = field(
                    Class.forName("yesman.epicfight.config.ClientConfig",
                            false, loader),
                    "activateComputeShader", boolean.class);
        } catch (ClassNotFoundException absent) {
            // A missing class means the mod is not installed, so the class disables itself without
            // a warning.
            disabled = true;
        } catch (ReflectiveOperationException | RuntimeException
                 | LinkageError error) {
            disable(error);
        }
    }

    private static Field field(Class<?> owner, String name, Class<?> type)
            throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        // A field of another type, or one that cannot be made accessible, is treated as missing,
        // which disables the whole lookup.
        if (field.getType() != type || !field.trySetAccessible()) {
            throw new NoSuchFieldException(owner.getName() + "." + name);
        }
        return field;
    }

    private static void disable(Throwable error) {
        // The warning is logged once; repeated failures only keep the flag set.
        if (!disabled) {
            LogUtils.getLogger().warn("Epic Fight inventory cleanup API unavailable; "
                    + "native inventory rendering remains enabled", error);
        }
        disabled = true;
    }

    @Override
    public void close() {
        try {
            modelYaw.setFloat(patch, yaw);
            previousModelYaw.setFloat(patch, oldYaw);
            useModelYaw.setBoolean(patch, useYaw);
            computeShader.setBoolean(null, compute);
        } catch (IllegalAccessException | RuntimeException | LinkageError error) {
            // A failed restore also stops later captures, so following frames no longer touch the
            // patch.
            disable(error);
        }
    }
}
