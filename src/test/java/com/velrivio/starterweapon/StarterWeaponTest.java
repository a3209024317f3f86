/*
 * Checks that each of the three starter greatswords, held in the main hand while the weapon system
 * is switched off, gives the player the attack damage and speed its own modifiers carry. The
 * weaponsEnabled setting is saved first and restored in finally.
 */
package com.velrivio.starterweapon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrivio.Session;
import com.velrivio.config.BKConfig;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** §4 starter weapons: held, their own modifiers give the stated damage and speed. */
class StarterWeaponTest {
    @TempDir
    Path dir;

    @Test
    void eachStarterWeaponInHandGivesItsDamageAndSpeed() {
        // Read before the session opens so the finally block can restore it even if a later step
        // fails.
        boolean weapons = BKConfig.COMMON.weaponsEnabled.get();
        try (Session s = new Session(dir)) {
            // with the weapon system off nothing rewrites them: what shows is the item's own
            BKConfig.COMMON.weaponsEnabled.set(false);
            ServerPlayer player = s.player();
            // Each value holds the expected attack damage, then the expected attack speed, both
            // read as the player's final attribute values.
            Map<Item, double[]> stated = Map.of(
                    StarterWeaponItems.IRON_GREATSWORD.get(), new double[] {7.5, 1.0},
                    StarterWeaponItems.IRON_COLOSSAL_GREATSWORD.get(), new double[] {9.0, 0.8},
                    StarterWeaponItems.IRON_CURVED_GREATSWORD.get(), new double[] {7.5, 1.0});
            for (Map.Entry<Item, double[]> weapon : stated.entrySet()) {
                player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon.getKey()));
                // One tick so the held item's modifiers are on the player before its attributes
                // are read.
                s.tick(1);
                assertEquals(weapon.getValue()[0], player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
                assertEquals(weapon.getValue()[1], player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
            }
        } finally {
            BKConfig.COMMON.weaponsEnabled.set(weapons);
        }
    }
}
