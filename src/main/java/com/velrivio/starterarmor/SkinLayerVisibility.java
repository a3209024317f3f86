/*
 * Reports whether an outer skin layer is hidden by starter armor in the matching slot. A pants-leg
 * layer counts as covered by either leggings or boots, and unmapped layers such as the cape never
 * are.
 */
package com.velrivio.starterarmor;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

public final class SkinLayerVisibility {
    private SkinLayerVisibility() {}

    public static boolean covered(Player player, PlayerModelPart part) {
        return switch (part) {
            case HAT -> wearing(player, EquipmentSlot.HEAD);
            case JACKET, LEFT_SLEEVE, RIGHT_SLEEVE -> wearing(player, EquipmentSlot.CHEST);
            case LEFT_PANTS_LEG, RIGHT_PANTS_LEG -> wearing(player, EquipmentSlot.LEGS)
                    || wearing(player, EquipmentSlot.FEET);
            default -> false;
        };
    }

    private static boolean wearing(Player player, EquipmentSlot slot) {
        // An empty slot holds an empty stack, which is not starter armor, so it reports false.
        return player.getItemBySlot(slot).getItem() instanceof StarterArmorItem;
    }
}
