/*
 * Tests gear levels through a live Session, using mod commands sent with s.run to set the player's
 * level and runes. Crafting, smelting, tooltip and anvil events are posted straight onto the
 * NeoForge bus. GearLevel reads and writes the level kept on each stack. The tooltip helper joins
 * the lines that listeners add into one string, so a check can match lines that follow each other.
 * The anvil test saves upgradeAtGraceOnly before it starts and restores it in its outer finally,
 * since that config is shared across tests.
 */
package com.velrivio.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.registry.ModItems;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.starterweapon.StarterWeaponItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** §4 gear levels: stamped when made, shown, re-geared, upgraded at the anvil. */
class GearJobTest {
    @TempDir
    Path dir;

    /**
     * Collects the lines listeners add for stack and puts a newline after each, so a check can
     * match two lines in order, as "Gear level 25\nAbove your level".
     */
    private static String tooltip(ItemStack stack, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // the client builds tooltips for its own player
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.getInstance().player, lines, flag, Item.TooltipContext.EMPTY));
        StringBuilder text = new StringBuilder();
        for (Component line : lines) text.append(line.getString()).append('\n');
        return text.toString();
    }

    private static ItemStack greatsword() {
        return new ItemStack(StarterWeaponItems.IRON_GREATSWORD.get());
    }

    @Test
    void craftedGearIsStampedShownAndReGearedDown() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // Level 60 is above the iron tier's cap of 25, so new gear is not flagged as too high.
            s.run("velrivio setlevel 60");
            // One tick so the client player that the tooltip helper uses has the new level.
            s.tick(1);
            // crafted and smelted mod gear enters at its iron tier's cap of 25; vanilla gear holds no level
            ItemStack crafted = greatsword();
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted));
            ItemStack smelted = greatsword();
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, smelted));
            ItemStack vanilla = new ItemStack(Items.IRON_SWORD);
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, vanilla));
            assertEquals(25, GearLevel.rawLevel(crafted));
            assertEquals(25, GearLevel.rawLevel(smelted));
            // Vanilla items keep the UNASSIGNED marker even after the craft event.
            assertEquals(GearLevel.UNASSIGNED, GearLevel.rawLevel(vanilla));
            String shown = tooltip(crafted, TooltipFlag.NORMAL);
            assertTrue(shown.contains("Gear level 25") && !shown.contains("Above your level"), shown);

            s.run("velrivio setlevel 10");
            s.tick(1);
            shown = tooltip(crafted, TooltipFlag.NORMAL);
            // At player level 10, a level of 25 is too high, and the warning line comes right
            // after the level line.
            assertTrue(shown.contains("Gear level 25\nAbove your level"), shown);
            player.setItemSlot(EquipmentSlot.MAINHAND, crafted);
            // Clears earlier messages so the command replies below are read on their own.
            s.told();
            // Plain regear works on the held piece and brings 25 down to 5.
            assertTrue(s.run("velrivio regear").contains("Re-levelled 1 piece(s)"));
            assertEquals(5, GearLevel.rawLevel(crafted));
            assertTrue(s.run("velrivio regear").contains("That is not above your level"));
            // "all" also reaches the worn armour
            ItemStack boots = new ItemStack(StarterArmor.ALL.get(3).get());
            GearLevel.setLevel(boots, 25);
            player.setItemSlot(EquipmentSlot.FEET, boots);
            // Plain regear does not reach the worn boots at 25; it only finds the greatsword,
            // which is already at 5.
            assertTrue(s.run("velrivio regear").contains("That is not above your level"));
            assertTrue(s.run("velrivio regear all").contains("Re-levelled 1 piece(s)"));
            assertEquals(5, GearLevel.rawLevel(boots));
        }
    }

    @Test
    void theAnvilUpgradesWithTheRightStonesAndChargesTheFlatRunePrice() {
        // Saved before the session so the finally block can restore whatever value the shared
        // config had.
        boolean graceOnly = BKConfig.COMMON.upgradeAtGraceOnly.get();
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            s.run("velrivio setlevel 60", "velrivio runes 1000");
            s.tick(1);
            ItemStack sword = greatsword();
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, sword));
            ItemStack stones = new ItemStack(ModItems.STONE_2.get(), 30);
            // closed at the anvil while upgrades belong to the grace
            assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, stones, "", 5, player)).getOutput().isEmpty());

            BKConfig.COMMON.upgradeAtGraceOnly.set(false);
            // 25 -> 30 is the 6th upgrade: tier 2, the third cost of weaponCosts (24)
            AnvilUpdateEvent anvil = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, stones, "", 5, player));
            assertEquals(30, GearLevel.rawLevel(anvil.getOutput()));
            // The input sword is untouched; only the output copy carries 30.
            assertEquals(25, GearLevel.rawLevel(sword));
            assertEquals(24, anvil.getMaterialCost());
            // The anvil's level cost is replaced with TOKEN_COST.
            assertEquals(AnvilEvents.TOKEN_COST, anvil.getCost());
            // Each tier-2 stone counts as 4 tier-1 stones: 24 × 4 = 96 invested.
            assertEquals(24 * 4, GearLevel.invested(anvil.getOutput()));
            assertTrue(tooltip(anvil.getOutput(), TooltipFlag.ADVANCED).contains("Invested: 96 Tier 1 stones"));
            // the wrong tier or too few stones give nothing
            assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, new ItemStack(ModItems.STONE_3.get(), 30), "", 5, player)).getOutput().isEmpty());
            // 23 is one short of the 24 needed.
            assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, new ItemStack(ModItems.STONE_2.get(), 23), "", 5, player)).getOutput().isEmpty());

            // taking the result: the anvil's level goes back and the flat rune price is paid
            long runes = LevelCapability.of(player).getRunes();
            int levels = player.experienceLevel;
            // The token levels are taken here as the anvil would take them, before the repair
            // event fires.
            player.giveExperienceLevels(-AnvilEvents.TOKEN_COST);
            NeoForge.EVENT_BUS.post(new AnvilRepairEvent(player));
            // The real price is flatXpCost in runes, and the token levels are given back.
            assertEquals(runes - BKConfig.COMMON.flatXpCost.get(), LevelCapability.of(player).getRunes());
            assertEquals(levels, player.experienceLevel);

            // nor does a target above the player's checkpoint
            s.run("velrivio setlevel 10");
            s.tick(1);
            AnvilUpdateEvent above = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(sword, stones, "", 5, player));
            assertTrue(above.getOutput().isEmpty());
            // A refused upgrade leaves the event's cost at the 5 it was created with.
            assertEquals(5, above.getCost());
        } finally {
            BKConfig.COMMON.upgradeAtGraceOnly.set(graceOnly);
        }
    }
}
