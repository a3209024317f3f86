// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armour slots and offhand, with stacking adds and saving.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = emptyList(INVENTORY_SIZE);
    public final List<ItemStack> armor = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack there, ItemStack stack) {
        return !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.isStackable()
                && there.getCount() < Math.min(there.getMaxStackSize(), getMaxStackSize());
    }

    /** Adds the whole stack (merging first, then into free slots); true when all of it was stored. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    /** Adds into the given slot (or anywhere for -1); the stack shrinks by what was stored. */
    public boolean add(int slot, ItemStack stack) {
        // Minecraft stores a damaged stack whole in a free slot, gives stored stacks a short pop
        // animation, and in creative mode consumes a stack that found no room, but this stub does
        // none of this.
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            int before = stack.getCount();
            storeInto(slot, stack);
            return stack.getCount() < before;
        }
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) target = getFreeSlot();
            if (target < 0) break;
            int before = stack.getCount();
            storeInto(target, stack);
            if (stack.getCount() == before) break;
        }
        setChanged();
        return stack.isEmpty();
    }

    private void storeInto(int slot, ItemStack stack) {
        ItemStack there = getItem(slot);
        if (there.isEmpty()) {
            int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()));
            setItem(slot, stack.copyWithCount(moved));
            stack.shrink(moved);
        } else if (ItemStack.isSameItemSameComponents(there, stack)) {
            int room = Math.min(there.getMaxStackSize(), getMaxStackSize()) - there.getCount();
            int moved = Math.max(0, Math.min(room, stack.getCount()));
            there.grow(moved);
            stack.shrink(moved);
        }
    }

    // --- Container ---------------------------------------------------------------------------

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) return false;
            }
        }
        return true;
    }

    /** Slots 0-35 main, 36-39 armour (feet to head), 40 offhand. */
    @Override
    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            // A negative slot gives EMPTY here, whereas Minecraft picks the main list and throws
            // on the negative index.
            if (slot < list.size()) return slot >= 0 ? list.get(slot) : ItemStack.EMPTY;
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                // Negative slots are ignored here, whereas Minecraft throws on them.
                if (slot >= 0) list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack there = getItem(slot);
        if (there.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = there.split(amount);
        if (there.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack there = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return there;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        // Minecraft accepts any player within interaction range of the owner, but this stub
        // accepts only the owner, and only while alive.
        return player == this.player && player.isAlive();
    }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
        }
    }

    /** Copies every slot and the selection from another inventory. */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    // --- saving ------------------------------------------------------------------------------

    /** Each non-empty stack with its "Slot": 0-35 main, 100-103 armour, 150 offhand. */
    public ListTag save(HolderLookup.Provider registries, ListTag list) {
        for (int i = 0; i < items.size(); i++) saveSlot(registries, list, items.get(i), i);
        for (int i = 0; i < armor.size(); i++) saveSlot(registries, list, armor.get(i), 100 + i);
        for (int i = 0; i < offhand.size(); i++) saveSlot(registries, list, offhand.get(i), 150 + i);
        return list;
    }

    private static void saveSlot(HolderLookup.Provider registries, ListTag list, ItemStack stack, int slot) {
        if (stack.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        list.add(stack.save(registries, tag));
    }

    public void load(HolderLookup.Provider registries, ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(registries, tag);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }
}
