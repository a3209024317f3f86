/*
 * Adds a built-in server data pack overlay for starter weapon movesets. It does so only when both
 * epicfight and er_animations are loaded and their preset classes expose the expected static
 * methods. The availability probe runs once, and its result is cached in a shared Boolean. If
 * registering the pack finder throws, the cache is set to false, so later checks fall back to the
 * Epic Fight defaults.
 */
package com.velrivio.starterweapon;

import com.velrivio.VelriVio;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/** Decides whether Armaments presets replace Epic Fight defaults. */
public final class StarterWeaponPacks {
    /**
     * Null means not yet probed.
     */
    private static Boolean armamentsAvailable;

    private StarterWeaponPacks() {}

    // Cached check that both mods are loaded and expose the preset entry points.
    private static synchronized boolean armamentsAvailable() {
        if (armamentsAvailable != null) return armamentsAvailable;
        // Set to false before probing, so any early return or exception leaves "unavailable"
        // cached and the probe never repeats.
        armamentsAvailable = false;
        if (!ModList.get().isLoaded("epicfight") || !ModList.get().isLoaded("er_animations")) return false;
        try {
            ClassLoader loader = StarterWeaponPacks.class.getClassLoader();
            // Classes load with initialize set to false, so only their presence and method
            // signatures are checked, and no static setup runs.
            Class<?> presets = Class.forName("yesman.epicfight.world.capabilities.item.WeaponTypeReloadListener", false, loader);
            Class<?> armaments = Class.forName("com.er.gameasset.ERWeapons", false, loader);
            MethodHandles.publicLookup().findStatic(presets, "get", MethodType.methodType(Function.class, String.class));
            MethodHandles.publicLookup().findStatic(armaments, "apply", MethodType.methodType(void.class, Map.class));
            return armamentsAvailable = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            VelriVio.LOGGER.warn("Starter weapon Armaments presets unavailable; using Epic Fight defaults: {}", error.toString());
            return false;
        }
    }

    /** Adds the overlay only for compatible servers and never fails server setup. */
    public static void addPackFinders(AddPackFindersEvent event) {
        // Client resource pack discovery and an unavailable preset check both return here without
        // touching the event.
        if (event.getPackType() != PackType.SERVER_DATA || !armamentsAvailable()) return;
        try {
            // Pack.Position.TOP places the overlay above other server data packs, so its entries
            // take precedence over the Epic Fight defaults.
            event.addPackFinders(
                VelriVio.id("starter_weapon_armaments"),
                PackType.SERVER_DATA,
                Component.literal("Starter weapon Armaments movesets"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP);
        } catch (RuntimeException | LinkageError error) {
            armamentsAvailable = false;
            VelriVio.LOGGER.warn("Starter weapon preset overlay disabled; using Epic Fight defaults: {}", error.toString());
        }
    }
}
