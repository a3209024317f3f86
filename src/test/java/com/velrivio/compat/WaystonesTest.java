/*
 * Runs a game with Waystones declared and moves a player between a site of grace and a waystone
 * through the client screens. The helpers press buttons by label on whatever screen is open and
 * pick entries from its list. Each step therefore acts on the screen the step before it opened.
 */
package com.velrivio.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.velrivio.Session;
import com.velrivio.client.grace.GraceTeleportScreen;

import java.nio.file.Path;
import java.util.UUID;

import net.blay09.mods.waystones.core.WaystoneImpl;
import net.blay09.mods.waystones.core.WaystoneManager;
import net.blay09.mods.waystones.menu.WaystoneSelectionMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Waystones declared present: grace -> waystone from the travel list, waystone -> grace from the Bonfires button. */
class WaystonesTest {
    static {
        OtherMods.declare("waystones");
    }

    /**
     * The block here is used to open the grace travel screen, and arrival is measured against it.
     */
    static final BlockPos GRACE = new BlockPos(0, 64, 0);

    @TempDir
    Path dir;

    /** The screen Waystones opens over its selection menu when the player uses a waystone. */
    static final class WaystoneScreen extends AbstractContainerScreen<WaystoneSelectionMenu> {
        WaystoneScreen(WaystoneSelectionMenu menu) {
            super(menu, Minecraft.getInstance().player.getInventory(), Component.literal("Waystone"));
        }

        @Override
        protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
    }

    /**
     * Presses the first button on the current screen whose text equals the label. Fails the test,
     * naming the label, when none matches.
     */
    static void press(String label) {
        Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label)).onPress();
    }

    /**
     * Selects the entry at this index in the current screen's first selection list, then presses
     * Travel.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void travelTo(int entry) {
        ObjectSelectionList list = (ObjectSelectionList) Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof ObjectSelectionList).findFirst().orElseThrow();
        list.setSelected((ObjectSelectionList.Entry) list.children().get(entry));
        press("Travel");
    }

    @Test
    void graceAndWaystoneLeadToEachOther() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // A waystone named Mill at (12, 64, 12), added and activated for the player so it
            // shows up in the grace travel list.
            WaystoneImpl waystone = new WaystoneImpl(UUID.randomUUID(), Level.OVERWORLD, new BlockPos(12, 64, 12), Component.literal("Mill"));
            WaystoneManager.addWaystone(waystone);
            WaystoneManager.activateWaystone(player, waystone);
            s.tick(1);
            player.level().getBlockState(GRACE).useWithoutItem(player.level(), player,
                    new BlockHitResult(new Vec3(0.5, 64.5, 0.5), Direction.UP, GRACE, false));
            press("Travel");
            // Graces first, then the respawn point, then the activated waystones.
            travelTo(2);
            // One grace and the respawn point come first, so index 2 is the waystone; the player
            // lands one block south of it.
            assertEquals(new BlockPos(12, 64, 13), player.blockPosition());

            Minecraft.getInstance().setScreen(new WaystoneScreen(new WaystoneSelectionMenu(null, 1, waystone)));
            press("Bonfires");
            assertInstanceOf(GraceTeleportScreen.class, Minecraft.getInstance().screen);
            // Entry 0 on the grace screen is the grace; arriving within 3 blocks of it passes.
            travelTo(0);
            assertTrue(player.blockPosition().closerThan(GRACE, 3), player.blockPosition().toString());

            // Far from the waystone, the way back to the grace is refused.
            player.moveTo(100.5, 64, 100.5, 0f, 0f);
            // The same route from 100 blocks out must leave the player where they stand.
            Minecraft.getInstance().setScreen(new WaystoneScreen(new WaystoneSelectionMenu(null, 1, waystone)));
            press("Bonfires");
            travelTo(0);
            assertEquals(new BlockPos(100, 64, 100), player.blockPosition());
        }
    }
}
