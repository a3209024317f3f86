/*
 * Checks the Estus Flask rules through a live Session. Charges are set with FlaskCharges.set and
 * read back through ClientFlaskState, so each check also shows the value reached the client. The
 * drink key is driven through ModKeys and ticks, while use, tooltip, HUD and the item's fill
 * property are called directly. Waking, respawn, death drops and cloning are triggered by posting
 * the matching NeoForge events. Every config value a test changes is put back in a finally block,
 * because BKConfig.COMMON is shared by every test in the run.
 */
package com.velrivio.flask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.VelriVio;
import com.velrivio.client.ClientFlaskState;
import com.velrivio.client.FlaskHud;
import com.velrivio.client.ModKeys;
import com.velrivio.config.BKConfig;
import com.velrivio.registry.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Item.TooltipContext;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

/** The rules the flask rests on: refusals, what the client shows, recharge and refills, the flask kept through death. */
class FlaskTest {
    @TempDir
    Path dir;

    @Test
    void anEmptyOrDisabledFlaskRefusesWithAMessage() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            s.told();
            Minecraft.getInstance().setScreen(null); // a screen left open by an earlier session
            // With no charges left, both the key and a direct use below must refuse.
            FlaskCharges.set(player, 0);
            assertEquals(0, ClientFlaskState.charges());
            ModKeys.DRINK_FLASK.setDown(true);
            // The key is held for one tick and released on the next, and no drink starts.
            s.tick(1);
            ModKeys.DRINK_FLASK.setDown(false);
            s.tick(1);
            assertFalse(player.isUsingItem());
            assertTrue(s.told().contains("Your Estus Flask is empty."));
            player.getInventory().selected = 0;
            ItemStack flask = player.getMainHandItem();
            assertTrue(Flasks.isFlask(flask));
            // A use from the hand fails outright and sends the same message.
            assertEquals(InteractionResult.FAIL, flask.use(player.level(), player, InteractionHand.MAIN_HAND).getResult());
            assertTrue(s.told().contains("Your Estus Flask is empty."));
            // Charges are restored first, so the refusal below comes from the disabled config
            // alone and not from an empty flask.
            FlaskCharges.set(player, 2);
            BKConfig.COMMON.flaskEnabled.set(false);
            try {
                flask.use(player.level(), player, InteractionHand.MAIN_HAND);
                assertFalse(player.isUsingItem());
                assertTrue(s.told().contains("The Estus Flask is disabled on this server."));
            } finally {
                // Switched back on so later tests can drink.
                BKConfig.COMMON.flaskEnabled.set(true);
            }
        }
    }

    @Test
    void releasingTheKeyMidDrinkPutsTheFlaskBackUndrunk() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            Minecraft.getInstance().setScreen(null);
            Inventory inv = player.getInventory();
            ItemStack flask = inv.items.get(0);
            // The flask goes into the backpack at slot 30 and hotbar slot 0 is left empty, so the
            // key has to bring the flask to hand.
            inv.items.set(30, flask);
            inv.items.set(0, ItemStack.EMPTY);
            ModKeys.DRINK_FLASK.setDown(true);
            // Ten ticks into the drink, short of a full drink.
            s.tick(10);
            assertTrue(player.isUsingItem());
            ModKeys.DRINK_FLASK.setDown(false);
            s.tick(1);
            assertFalse(player.isUsingItem());
            // Releasing the key puts the flask back in slot 30 and leaves the hand slot empty as
            // before.
            assertEquals(flask, inv.items.get(30));
            assertTrue(inv.items.get(0).isEmpty());
            // Forty more ticks would cover a finished drink, so a count still at 4 shows that no
            // charge was spent.
            s.tick(40);
            assertEquals(4, ClientFlaskState.charges());
        }
    }

    @Test
    void tooltipHudAndFillShowTheSyncedCharges() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // 3 of 4 charges; every view checked below shows this synced value.
            FlaskCharges.set(player, 3);
            ItemStack flask = new ItemStack(ModItems.ESTUS_FLASK.get());
            List<Component> lines = new ArrayList<>();
            // A new stack, not the player's own flask, still shows the player's 3 charges, so the
            // count follows the player and is not stored on the stack.
            flask.getItem().appendHoverText(flask, TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
            assertEquals("Charges: 3 / 4", lines.get(0).getString());
            assertEquals("Soulbound: kept on death", lines.get(1).getString());
            GuiGraphics graphics = new GuiGraphics(640, 360);
            FlaskHud.OVERLAY.render(graphics, DeltaTracker.ONE);
            assertEquals("3", graphics.texts().get(0).text());
            // The fill property here is 3 / 4 = 0.75.
            assertEquals(0.75f, ItemProperties.getProperty(flask, VelriVio.id("fill")).call(flask, player.level(), player, 0));
        }
    }

    @Test
    void chargesRechargeAndRefillOnWakingAndDeath() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            FlaskCharges.set(player, 0);
            // One charge every 5 ticks: none after 4 ticks, and the first arrives on the fifth.
            BKConfig.COMMON.flaskRechargeTicks.set(5);
            try {
                s.tick(4);
                assertEquals(0, ClientFlaskState.charges());
                s.tick(1);
                assertEquals(1, ClientFlaskState.charges());
            } finally {
                BKConfig.COMMON.flaskRechargeTicks.set(0);
            }
            // Waking from sleep refills straight to the maximum of 4.
            NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(player));
            assertEquals(4, ClientFlaskState.charges());
            FlaskCharges.set(player, 1);
            // A new player object with the same profile stands for the respawned player; the true
            // flag on Clone marks the copy as following a death.
            ServerPlayer reborn = new ServerPlayer(player.server, player.serverLevel(), player.getGameProfile());
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, player, true));
            // With refill on death, the new player gets a full 4 and not the 1 the old player had.
            assertEquals(4, FlaskCharges.get(reborn));
            BKConfig.COMMON.flaskRefillOnDeath.set(false);
            try {
                ServerPlayer again = new ServerPlayer(player.server, player.serverLevel(), player.getGameProfile());
                NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(again, player, true));
                // With refill off, the old player's 1 charge carries over unchanged.
                assertEquals(1, FlaskCharges.get(again));
            } finally {
                BKConfig.COMMON.flaskRefillOnDeath.set(true);
            }
        }
    }

    @Test
    void theFlaskStaysWithThePlayerThroughDeath() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            ItemStack flask = player.getInventory().items.get(0);
            List<ItemEntity> drops = new ArrayList<>(List.of(
                    new ItemEntity(player.level(), 0, 64, 0, flask),
                    new ItemEntity(player.level(), 0, 64, 0, new ItemStack(Items.IRON_INGOT))));
            // The drops listener takes the flask out of the list and leaves the other drop.
            NeoForge.EVENT_BUS.post(new LivingDropsEvent(player, drops));
            assertEquals(1, drops.size());
            assertEquals(Items.IRON_INGOT, drops.get(0).getItem().getItem());
            // The inventory is emptied so the respawn handler has to supply a flask, since no old
            // one is left to find.
            player.getInventory().clearContent();
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
            assertTrue(Flasks.hasFlask(player));
        }
    }
}
