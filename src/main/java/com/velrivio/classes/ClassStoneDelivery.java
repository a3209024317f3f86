/*
 * Gives each server-side player one class stone, the Rebirth Orb, and records the gift in the
 * player's level data so it is not given again. Login and a once-per-second tick check both call
 * the same delivery routine. That routine stops early once the flag is set. If a stone is already
 * in any inventory slot, it only sets the flag; otherwise it places a new stone in the first empty
 * main-inventory slot. The tick path retries for players who were dead or had a full inventory at
 * login.
 */
package com.velrivio.classes;

import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Gives each living player a Rebirth Orb once, unless one is already in their inventory. */
@EventBusSubscriber(modid = "bk_levels")
public final class ClassStoneDelivery {
    private ClassStoneDelivery() {}

    @SubscribeEvent
    public static void joined(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) tryDeliver(player);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // The modulo 20 check runs delivery every 20 player ticks, about once per second at the
        // normal tick rate.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) tryDeliver(player);
    }

    private static void tryDeliver(ServerPlayer player) {
        // Dead or removed players are skipped without setting the flag, so a later tick tries
        // again.
        if (!player.isAlive() || player.isRemoved()) return;
        LevelData data = LevelCapability.of(player);
        if (data.hasReceivedClassStone()) return;

        Inventory inventory = player.getInventory();
        Item stoneItem = ModItems.CLASS_STONE.get();
        // getContainerSize covers every slot the inventory exposes, so a stone found anywhere
        // counts as already received and no second one is given.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(stoneItem)) {
                data.markClassStoneReceived();
                return;
            }
        }

        int empty = -1;
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            if (inventory.items.get(slot).isEmpty()) { empty = slot; break; }
        }
        // With no empty main slot the method returns without setting the flag, so the tick handler
        // keeps retrying until space frees up.
        if (empty < 0) return;
        ItemStack stone = new ItemStack(stoneItem);
        // The flag is set only when the add succeeds and the stack is fully consumed. Marking the
        // inventory changed and broadcasting the menu pushes the new item to the client.
        if (inventory.add(empty, stone) && stone.isEmpty()) {
            data.markClassStoneReceived();
            inventory.setChanged();
            player.inventoryMenu.broadcastChanges();
            player.sendSystemMessage(Component.literal("You received a Rebirth Orb. Use it to choose or change your class."));
        }
    }
}
