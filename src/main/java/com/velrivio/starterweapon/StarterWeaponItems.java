/*
 * Declares three starter greatsword items in a deferred item register under the bk_levels
 * namespace, each built with its own pair of numbers for StarterWeaponItem. register(modBus)
 * attaches that register and the Armaments pack finder to the mod event bus. The holders resolve
 * only after the registry event fires.
 */
package com.velrivio.starterweapon;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Weapon registry. */
public final class StarterWeaponItems {

    private StarterWeaponItems() {
    }

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(BuiltInRegistries.ITEM, "bk_levels");

    public static final DeferredHolder<Item, Item> IRON_GREATSWORD =
        ITEMS.register("iron_greatsword",
            () -> new StarterWeaponItem(7.5, 1.0));

    public static final DeferredHolder<Item, Item> IRON_COLOSSAL_GREATSWORD =
        ITEMS.register("iron_colossal_greatsword",
            () -> new StarterWeaponItem(9.0, 0.8));

    public static final DeferredHolder<Item, Item> IRON_CURVED_GREATSWORD =
        ITEMS.register("iron_curved_greatsword",
            () -> new StarterWeaponItem(7.5, 1.0));

    /** Register deferred entries and start dynamic Armaments pack discovery. */
    public static void register(IEventBus modBus) {
        // Must run while the mod bus still accepts registrations, or the holders above never get a
        // value.
        ITEMS.register(modBus);
        modBus.addListener(StarterWeaponPacks::addPackFinders);
    }
}
