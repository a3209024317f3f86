package com.velrivio.item;

import com.velrivio.compat.ItemData;
import com.velrivio.config.BKConfig;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A Draught of Knowledge, brewed from an upgrade stone. Drinking it grants the stone tier's
 * xpPerStoneTier experience and leaves the glass bottle.
 */
public class KnowledgeDraughtItem extends Item {
    /** The tier lives in the stack's custom data, under the mod's root block. */
    private static final String TAG_ROOT = "VelriVio";
    private static final String TAG_TIER = "DraughtTier";

    public KnowledgeDraughtItem(Properties properties) {
        super(properties);
    }

    /** Stamps {@code stack} with the stone tier it was brewed from, and returns it. */
    public static ItemStack of(ItemStack stack, int tier) {
        ItemData.updateRoot(stack, TAG_ROOT, tag -> tag.putInt(TAG_TIER, tier));
        return stack;
    }

    /** The stone tier the draught was brewed from, or 0 when it carries none. */
    private static int tierOf(ItemStack stack) {
        return ItemData.root(stack, TAG_ROOT).getInt(TAG_TIER);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The same 32 ticks a potion takes.
        return 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return stack;
        }
        if (!level.isClientSide()) {
            int tier = tierOf(stack);
            List<? extends Integer> xpPerTier = BKConfig.COMMON.xpPerStoneTier.get();
            // Tier n reads entry n - 1. A draught without a tier, or one past the end of a
            // shortened list, grants nothing but is still drunk.
            if (tier >= 1 && tier <= xpPerTier.size()) {
                player.giveExperiencePoints(xpPerTier.get(tier - 1));
            }
        }
        // Creative players keep the draught; everyone else trades it for the empty bottle.
        if (player.getAbilities().instabuild) {
            return stack;
        }
        stack.shrink(1);
        if (stack.isEmpty()) {
            return new ItemStack(Items.GLASS_BOTTLE);
        }
        if (!player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
            player.drop(new ItemStack(Items.GLASS_BOTTLE), false);
        }
        return stack;
    }
}
