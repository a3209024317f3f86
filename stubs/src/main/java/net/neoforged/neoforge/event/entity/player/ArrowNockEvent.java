// Stand-in for NeoForge's ArrowNockEvent: a player starts drawing a bow; a listener may set the result instead.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ArrowNockEvent extends PlayerEvent {
    private final ItemStack bow;
    private InteractionResultHolder<ItemStack> action;

    public ArrowNockEvent(Player player, ItemStack bow) {
        super(player);
        this.bow = bow;
    }

    public ItemStack getBow() {
        return bow;
    }

    /** Null unless a listener decided the result. */
    public InteractionResultHolder<ItemStack> getAction() {
        return action;
    }

    public void setAction(InteractionResultHolder<ItemStack> action) {
        this.action = action;
    }
}
