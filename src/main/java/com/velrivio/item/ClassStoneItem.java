package com.velrivio.item;

import com.velrivio.classes.ClassSelection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Rebirth Orb. Using it opens the class picker in rebirth mode; the orb is only spent once a
 * class is chosen.
 */
public class ClassStoneItem extends Item {
    public ClassStoneItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The picker is opened by the server, which checks the orb in hand again when a class is
        // chosen.
        if (player instanceof ServerPlayer serverPlayer) {
            ClassSelection.openFromStone(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
