package com.velrivio.grace;

import com.velrivio.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The grace smith: one work slot above the player's inventory. Button 0 upgrades the piece in the
 * slot and button 1 salvages it. The menu stays open only while the player is at its grace, and the
 * piece goes back to the player when it closes.
 */
public class SmithMenu extends AbstractContainerMenu {
    /** Slot 0 is the work slot; the player's 27 inventory and 9 hotbar slots follow it. */
    private static final int WORK_SLOT = 0;
    private static final int INVENTORY_END = 37;

    private final Container work = new SimpleContainer(1);
    private final BlockPos gracePos;

    public SmithMenu(int containerId, Inventory inventory, BlockPos gracePos) {
        super(ModMenus.SMITHING.get(), containerId);
        this.gracePos = gracePos;
        // Above the buttons of the 176 x 190 screen, centred.
        addSlot(new Slot(work, 0, 80, 28));
        // The inventory sits 12 pixels under its label at y 96, the hotbar 4 pixels below it.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 108 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 166));
        }
    }

    /** The piece in the work slot. */
    public ItemStack held() {
        return work.getItem(0);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The client only sends the id; the range check and the costs are the server's.
        if (!(player instanceof ServerPlayer serverPlayer) || !GraceActions.isAtGrace(serverPlayer, gracePos)) {
            return false;
        }
        switch (id) {
            case 0 -> GraceActions.upgradeCore(serverPlayer, gracePos, held());
            case 1 -> GraceActions.salvageCore(serverPlayer, gracePos, held());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The work slot empties into the inventory; anything in the inventory goes to the work
        // slot.
        boolean moved = index == WORK_SLOT
                ? moveItemStackTo(stack, WORK_SLOT + 1, INVENTORY_END, true)
                : moveItemStackTo(stack, WORK_SLOT, WORK_SLOT + 1, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    /** Closes once the player leaves the grace's range or the grace is gone. */
    @Override
    public boolean stillValid(Player player) {
        return player instanceof ServerPlayer serverPlayer && GraceActions.isAtGrace(serverPlayer, gracePos);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Back into the inventory, or dropped when the player is dead or gone.
        clearContainer(player, work);
    }
}
