/*
 * Defines the flask item: one per stack, fire resistant, playing the drink animation for a
 * configured number of ticks. use checks that flasks are enabled and that charges remain before
 * starting the drink. On the client it reads the synced count, and on the server it reads the
 * stored count. When the drink finishes, the server spends one charge, schedules the heal over
 * time, optionally feeds the player and plays a sound. The tooltip shows the client's synced
 * charges, or a deferral line when deferral is configured and the mod checked by
 * Flasks.remnantPresent is loaded.
 */
package com.velrivio.flask;

import com.velrivio.client.ClientFlaskState;
import com.velrivio.compat.ClientDispatch;
import com.velrivio.config.BKConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;

public class FlaskItem extends Item {
    public FlaskItem() {
        super(new Properties().stacksTo(1).fireResistant());
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Uses 32 ticks until the config is loaded.
        return BKConfig.SPEC.isLoaded() ? BKConfig.COMMON.flaskDrinkTicks.get() : 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!Flasks.enabled()) {
            // Messages are sent only from the server so the player sees each one once.
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("item.bk_levels.estus_flask.disabled")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // The client reads its synced copy through the holder class, because FlaskCharges.get
        // returns 0 on the client.
        int charges = level.isClientSide()
                ? ClientDispatch.unsafeCallWhenOn(Dist.CLIENT, () -> ClientHolder::charges)
                : FlaskCharges.get(player);
        if (charges <= 0) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("item.bk_levels.estus_flask.empty")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Starting use here is what leads the game to call finishUsingItem after the use duration.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (level.isClientSide() || !(entity instanceof Player player)) {
            return stack;
        }
        if (!Flasks.enabled()) {
            return stack;
        }
        // Charges are checked again at finish because they may have changed during the drink; with
        // none left the drink does nothing.
        if (!FlaskCharges.consume(player, 1)) {
            return stack;
        }
        FlaskHeal.schedule(player);
        int nourish = BKConfig.COMMON.flaskNourishment.get();
        if (nourish > 0) {
            // Restores nourish food points with a saturation modifier of 0.5.
            player.getFoodData().eat(nourish, 0.5F);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.6F, 1.1F);
        // The stack is returned unchanged; only a charge is spent, never the item.
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (Flasks.remnantPresent() && BKConfig.SPEC.isLoaded() && BKConfig.COMMON.flaskDeferToRemnant.get()) {
            tooltip.add(Component.translatable("item.bk_levels.estus_flask.deferred")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // A null result, as happens off the client, adds no lines.
        List<Component> client = ClientDispatch.unsafeCallWhenOn(Dist.CLIENT, () -> ClientHolder::lines);
        if (client != null) {
            tooltip.addAll(client);
        }
    }

    /**
     * Keeps the references to client-only classes inside this nested class, so they are reached
     * only when its methods run on the client.
     */
    private static final class ClientHolder {
        static int charges() {
            return ClientFlaskState.charges();
        }

        static List<Component> lines() {
            // Before a client player exists, the tooltip gets no charge lines.
            if (Minecraft.getInstance().player == null) return List.of();
            return List.of(
                    Component.translatable("item.bk_levels.estus_flask.charges",
                            ClientFlaskState.charges(), ClientFlaskState.maxCharges())
                            .withStyle(ChatFormatting.GOLD),
                    Component.translatable("item.bk_levels.estus_flask.soulbound")
                            .withStyle(ChatFormatting.DARK_GRAY)
            );
        }
    }

}
