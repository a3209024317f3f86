// Stand-in for Minecraft's EnchantmentMenu: the table's item slots and three option costs (enchanting itself is not modelled).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final SimpleContainer enchantSlots = new SimpleContainer(2);
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addSlot(new Slot(enchantSlots, 1, 35, 47));
    }

    /** An option may be taken when the item is present and the player's level reaches its cost. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        if (enchantSlots.getItem(0).isEmpty() || costs[id] <= 0) return false;
        return player.getAbilities().instabuild || player.experienceLevel >= costs[id];
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, enchantSlots);
    }
}
