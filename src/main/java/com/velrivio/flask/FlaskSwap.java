/*
 * Lets a player drink a flask that is not in hand, either by changing the selected hotbar slot or
 * by swapping the flask into it. beginDrink records the previous selection in persistent data,
 * plus the source slot when the flask comes from outside the hotbar. restore reads those entries,
 * swaps back, reselects and removes them. tickRestore calls restore once the player is no longer
 * using an item. cancelDrink stops a flask drink and restores at once. select changes the
 * server-side selection and tells the client.
 */
package com.velrivio.flask;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class FlaskSwap {
    private static final String KEY_PREV_SLOT = "bk_levels:flask_prev_slot";
    private static final String KEY_SWAPPED = "bk_levels:flask_swapped_slot";

    private FlaskSwap() {}

    private static int findFlask(Player player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            if (Flasks.isFlask(inv.items.get(i))) return i;
        }
        return -1;
    }

    public static void beginDrink(Player player) {
        // Does nothing while any item is already in use, so an ongoing use is not replaced.
        if (!Flasks.enabled() || player.isUsingItem()) return;

        // A flask in the offhand is preferred over any inventory flask and needs no swap.
        boolean offhand = Flasks.isFlask(player.getOffhandItem());
        int slot = offhand ? -1 : findFlask(player);
        if (!offhand && slot < 0) return;

        if (FlaskCharges.get(player) <= 0) {
            player.displayClientMessage(Component.translatable("item.bk_levels.estus_flask.empty")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        Inventory inv = player.getInventory();
        CompoundTag tag = player.getPersistentData();
        // Entries left from an earlier drink are cleared, so restore never acts on old slots.
        tag.remove(KEY_PREV_SLOT);
        tag.remove(KEY_SWAPPED);

        if (offhand) {
            player.startUsingItem(InteractionHand.OFF_HAND);
            return;
        }

        // If the held item is already a flask, nothing is moved.
        if (!Flasks.isFlask(inv.getSelected())) {
            // Example: with a 9-slot hotbar, a flask in slot 4 is simply selected. A flask in slot
            // 20 is swapped into the current slot, and slot 20 receives the held item.
            if (slot < Inventory.getSelectionSize()) {
                tag.putInt(KEY_PREV_SLOT, inv.selected);
                select(player, slot);
            } else {
                tag.putInt(KEY_PREV_SLOT, inv.selected);
                tag.putInt(KEY_SWAPPED, slot);
                ItemStack prev = inv.getSelected();
                ItemStack flask = inv.items.get(slot);
                inv.items.set(slot, prev);
                inv.items.set(inv.selected, flask);
            }
        }
        player.startUsingItem(InteractionHand.MAIN_HAND);
    }

    public static void cancelDrink(Player player) {
        if (player.isUsingItem() && Flasks.isFlask(player.getUseItem())) {
            player.stopUsingItem();
        }
        restore(player);
    }

    public static void tickRestore(Player player) {
        if (!player.isUsingItem() && player.getPersistentData().contains(KEY_PREV_SLOT)) {
            restore(player);
        }
    }

    public static void restore(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains(KEY_PREV_SLOT)) return;
        Inventory inv = player.getInventory();
        int prev = tag.getInt(KEY_PREV_SLOT);
        tag.remove(KEY_PREV_SLOT);

        if (tag.contains(KEY_SWAPPED)) {
            int swapped = tag.getInt(KEY_SWAPPED);
            tag.remove(KEY_SWAPPED);
            // Swaps back only if the selected slot still holds a flask. If the player switched
            // slots meanwhile, the wrong items are not exchanged.
            if (swapped >= 0 && swapped < inv.items.size()
                    && Flasks.isFlask(inv.items.get(inv.selected))) {
                ItemStack held = inv.items.get(inv.selected);
                ItemStack slotItem = inv.items.get(swapped);
                inv.items.set(inv.selected, slotItem);
                inv.items.set(swapped, held);
            }
        }
        // The saved slot is reselected only if it is a valid hotbar index.
        if (prev >= 0 && prev < Inventory.getSelectionSize()) {
            select(player, prev);
        }
    }

    private static void select(Player player, int slot) {
        player.getInventory().selected = slot;
        if (player instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundSetCarriedItemPacket(slot));
        }
    }
}
