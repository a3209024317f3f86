// Stand-in for Waystones' WaystoneSelectionMenu: the travel menu, remembering the waystone it was opened from.
package net.blay09.mods.waystones.menu;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class WaystoneSelectionMenu extends AbstractContainerMenu {
    private final Waystone fromWaystone;

    /** {@code fromWaystone} is null when the menu was opened from an item rather than a waystone. */
    public WaystoneSelectionMenu(MenuType<?> type, int containerId, Waystone fromWaystone) {
        super(type, containerId);
        this.fromWaystone = fromWaystone;
    }

    public Waystone getWaystoneFrom() {
        return fromWaystone;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
