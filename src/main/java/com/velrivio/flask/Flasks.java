/*
 * Shared checks for the flask feature: whether it is active under the config and the optional mod
 * check, the configured max charges (4 before the config loads), and flask detection in stacks and
 * inventories.
 */
package com.velrivio.flask;

import com.velrivio.config.BKConfig;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class Flasks {
    private Flasks() {}

    /**
     * Caches the mod lookup; null means it has not run yet, and volatile makes a value written by
     * one thread visible to others.
     */
    private static volatile Boolean remnantPresent;

    public static boolean enabled() {
        if (!BKConfig.SPEC.isLoaded()) return false;
        if (!BKConfig.COMMON.flaskEnabled.get()) return false;
        // Enabled unless deferral is on and that mod is loaded.
        return !BKConfig.COMMON.flaskDeferToRemnant.get() || !remnantPresent();
    }

    public static boolean remnantPresent() {
        Boolean val = remnantPresent;
        if (val == null) {
            ModList list = ModList.get();
            // When the mod list is not available yet, this answers false without caching, so a
            // later call looks again.
            if (list == null) return false;
            val = list.isLoaded("remnantcurios");
            remnantPresent = val;
        }
        return val;
    }

    public static int maxCharges() {
        return BKConfig.SPEC.isLoaded() ? BKConfig.COMMON.flaskMaxCharges.get() : 4;
    }

    public static boolean isFlask(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof FlaskItem;
    }

    /**
     * Whether any slot of the player's inventory holds a flask.
     */
    public static boolean hasFlask(Player player) {
        Inventory inv = player.getInventory();
        // Goes through every container slot, not just the main item list searched by FlaskSwap, so
        // a flask in the offhand counts too.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isFlask(inv.getItem(i))) return true;
        }
        return false;
    }
}
