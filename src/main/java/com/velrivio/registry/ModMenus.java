/*
 * Registers the smithing menu type, whose client-side factory rebuilds a SmithMenu from the window
 * id, the player inventory and a block position.
 */
package com.velrivio.registry;

import com.velrivio.grace.SmithMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    private ModMenus() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "bk_levels");

    /**
     * The factory reads a block position from the extra data sent when the menu opens, so the
     * opening code must write exactly one block position there.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SmithMenu>> SMITHING =
            MENUS.register("smithing", () -> IMenuTypeExtension.create(
                    (id, inventory, data) -> new SmithMenu(id, inventory, data.readBlockPos())));
}
