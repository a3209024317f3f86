/*
 * Stamps levelable items with an entry level when a player crafts or smelts them, or on demand
 * across the whole inventory, and adds gear-level lines to item tooltips. All stamping goes
 * through stampIfNeeded, which acts only on the server and only on levelable stacks that have no
 * level yet, taking the entry level from the player's checkpoint. The tooltip handler colours the
 * level by comparing it with the player's current level, not the checkpoint.
 */
package com.velrivio.gear;

import com.velrivio.level.PlayerLevels;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gear-level bookkeeping on player events.
 *
 * <ul>
 *   <li>Stamps items crafted or smelted by a player with their entry level.</li>
 *   <li>Appends the level line to tooltips, in red when the item is over the player.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "bk_levels")
public final class GearEvents {

    private GearEvents() {}

    @SubscribeEvent
    public static void crafted(PlayerEvent.ItemCraftedEvent event) {
        stampIfNeeded(event.getEntity(), event.getCrafting());
    }

    @SubscribeEvent
    public static void smelted(PlayerEvent.ItemSmeltedEvent event) {
        stampIfNeeded(event.getEntity(), event.getSmelting());
    }

    /** Stamps every unstamped item the player is currently carrying. */
    public static void stampInventory(Player player) {
        Inventory inventory = player.getInventory();
        // Walks every slot by index; empty slots are dropped inside stampIfNeeded.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            stampIfNeeded(player, inventory.getItem(i));
        }
    }

    private static void stampIfNeeded(Player player, ItemStack stack) {
        // Client-side events are ignored, so the level is only ever written on the server.
        if (player == null || player.level().isClientSide) return;
        if (stack == null || stack.isEmpty()) return;
        // Items that already carry a level keep it, so an anvil-raised level is never reset to an
        // entry level.
        if (!GearLevel.isLevelable(stack) || GearLevel.hasLevel(stack)) return;

        int checkpoint = PlayerLevels.checkpointOf(player);
        // Writes the level into the given stack itself, not a copy.
        GearLevel.setLevel(stack, GearLevel.entryLevelFor(stack, checkpoint));
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !GearLevel.hasLevel(stack)) return;

        int level = GearLevel.rawLevel(stack);
        List<Component> lines = event.getToolTip();
        Player player = event.getEntity();

        // With no player attached, the item is never flagged as over level.
        boolean overLevel = player != null && GearLevel.isOverLevel(stack, PlayerLevels.levelOf(player));
        lines.add(Component.translatable("tooltip.bk_levels.gear_level", level)
                .withStyle(overLevel ? ChatFormatting.RED : ChatFormatting.AQUA));
        if (overLevel) {
            lines.add(Component.translatable("tooltip.bk_levels.over_level").withStyle(ChatFormatting.RED));
        }

        // Advanced tooltips also show the upgrade investment.
        long invested = GearLevel.invested(stack);
        // Items with no recorded investment show no investment line.
        if (invested > 0 && event.getFlags().isAdvanced()) {
            lines.add(Component.translatable("tooltip.bk_levels.invested", invested)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
