/*
 * Returns an item stack's Epic Fight weapon category as a lowercase string, or an empty string
 * when the mod is absent, its API can't be bound or a call fails. The first call binds two method
 * handles under a lock and caches them in bridge. probed then stays true, so binding is tried
 * once, and a later call failure clears bridge for the rest of the run.
 */
package com.velrivio.compat;

import com.velrivio.VelriVio;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Reads Epic Fight weapon categories through reflection when Epic Fight is loaded. */
public final class EpicWeaponCompat {
    private static volatile boolean probed;
    private static volatile Bridge bridge;

    private record Bridge(MethodHandle capability, MethodHandle category) {
    }

    private EpicWeaponCompat() {
    }

    public static String category(ItemStack stack) {
        // Unlocked fast path; probe re-checks probed under the lock, so concurrent first calls
        // bind only once.
        if (!probed) {
            probe();
        }
        // Reading the volatile field once into a local keeps one bridge for the whole call, even
        // if another thread disables it meanwhile.
        Bridge current = bridge;
        if (current == null) {
            return "";
        }
        try {
            Object capability = current.capability().invokeExact(stack);
            // A null capability or a null category both yield the empty string.
            Object category = capability == null ? null : current.category().invokeExact(capability);
            return category == null ? "" : category.toString().toLowerCase(Locale.ROOT);
        } catch (Throwable failure) {
            // Virtual machine errors and ThreadDeath are rethrown; any other failure disables the
            // bridge and the call returns the empty string.
            if (failure instanceof VirtualMachineError fatal) {
                throw fatal;
            }
            if (failure instanceof ThreadDeath fatal) {
                throw fatal;
            }
            disable(failure);
            return "";
        }
    }

    private static synchronized void probe() {
        if (probed) {
            return;
        }
        try {
            if (!ModList.get().isLoaded("epicfight")) {
                return;
            }
            ClassLoader loader = EpicWeaponCompat.class.getClassLoader();
            Class<?> capabilities = Class.forName(
                    "yesman.epicfight.world.capabilities.EpicFightCapabilities", false, loader);
            Class<?> stackCapability = Class.forName(
                    "yesman.epicfight.world.capabilities.item.CapabilityItem", false, loader);
            Class<?> category = Class.forName(
                    "yesman.epicfight.world.capabilities.item.WeaponCategory", false, loader);
            var lookup = MethodHandles.publicLookup();
            // asType widens both handles to Object so the invokeExact calls in category match the
            // static types used there without naming Epic Fight classes.
            bridge = new Bridge(
                    lookup.findStatic(capabilities, "getItemStackCapability",
                            MethodType.methodType(stackCapability, ItemStack.class))
                            .asType(MethodType.methodType(Object.class, ItemStack.class)),
                    lookup.findVirtual(stackCapability, "getWeaponCategory", MethodType.methodType(category))
                            .asType(MethodType.methodType(Object.class, Object.class)));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        } finally {
            // Set in finally so an absent mod or a failed lookup still marks probing as done.
            probed = true;
        }
    }

    private static synchronized void disable(Throwable failure) {
        bridge = null;
        VelriVio.LOGGER.warn("Epic Fight weapon categories unavailable; using names and speed: {}",
                failure.toString());
    }
}
