package com.velrivio.item;

import com.velrivio.grace.GraceActions;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.net.BKNetwork;
import com.velrivio.registry.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Carries the player back to the grace they last rested at. One bone is used up per journey, and
 * none when there is nowhere to go.
 */
public class ReturnBoneItem extends Item {
    public ReturnBoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client cannot know the rested grace, so it only reports success; the server decides.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(stack);
        }
        if (!travel(serverPlayer)) {
            return InteractionResultHolder.fail(stack);
        }
        stack.consume(1, player);
        return InteractionResultHolder.consume(stack);
    }

    /** Moves the player to their last rested grace; false when there is none to go to. */
    private static boolean travel(ServerPlayer player) {
        LevelData data = LevelCapability.of(player);
        GlobalPos grace = data.getLastRestedGrace();
        if (grace == null) {
            player.displayClientMessage(Component.translatable("item.bk_levels.return_bone.no_grace")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        ServerLevel level = player.server.getLevel(grace.dimension());
        if (level == null) return false;
        BlockPos pos = grace.pos();
        // As with grace travel, a grace whose block is gone is forgotten and never travelled to.
        if (!level.getBlockState(pos).is(ModBlocks.SITE_OF_GRACE.get())) {
            data.forgetGrace(grace);
            BKNetwork.syncTo(player);
            player.displayClientMessage(Component.translatable("message.bk_levels.grace_lost")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        GraceActions.arrive(player, level, pos);
        return true;
    }
}
