// Stand-in for Minecraft's InventoryMenu: the player's own menu over armour, main inventory and offhand (no crafting grid).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * These numbers differ from the game's menu, where the crafting result and grid come first, so
     * its main inventory starts at 9 and ends at 36.
     */
    public static final int INV_SLOT_START = 4;
    public static final int INV_SLOT_END = 40;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        // Armour, helmet first: inventory slots 39 down to 36.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < INV_SLOT_START || index >= INV_SLOT_END
                ? moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false)
                : index < INV_SLOT_START + 27
                        ? moveItemStackTo(stack, INV_SLOT_START + 27, INV_SLOT_END, false)
                        : moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_START + 27, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }
}
