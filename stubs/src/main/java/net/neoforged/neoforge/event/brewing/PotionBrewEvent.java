// Stand-in for NeoForge's PotionBrewEvent: the brewing stand's slots (0-2 bottles, 3 ingredient) around a brew.
package net.neoforged.neoforge.event.brewing;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PotionBrewEvent extends Event {
    private final List<ItemStack> stacks;

    protected PotionBrewEvent(List<ItemStack> stacks) {
        this.stacks = stacks;
    }

    public ItemStack getItem(int index) {
        if (index < 0 || index >= stacks.size()) return ItemStack.EMPTY;
        return stacks.get(index);
    }

    public void setItem(int index, ItemStack stack) {
        if (index >= 0 && index < stacks.size()) stacks.set(index, stack);
    }

    /** Before the brew; cancelling it stops the stand's own brewing. */
    public static class Pre extends PotionBrewEvent implements ICancellableEvent {
        public Pre(List<ItemStack> stacks) {
            super(stacks);
        }
    }
}
