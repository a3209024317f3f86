/*
 * Checks that the client-side mirror of a player's level data follows the server and is wiped on
 * logout. Commands change the server data, ticks carry it to ClientLevelState and the client
 * player's capability, the HUD overlay is rendered from that state, and posting a logout event
 * resets it.
 */
package com.velrivio.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.client.ClientLevelState;
import com.velrivio.client.LevelHud;
import com.velrivio.config.BKConfig;
import com.velrivio.stat.Stat;

import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

class ClientMirrorTest {

    @TempDir
    Path dir;

    @Test
    void hudShowsWhatTheSyncBroughtAndLogoutClearsIt() {
        try (Session session = new Session(dir)) {
            // Leaves 3,000 − 1,598 = 1,402 runes at level 10 and 9 − 2 = 7 unspent points.
            session.run("velrivio runes 3000", "velrivio stat vigor 2");
            // Ticks let the sync reach the client before anything is read.
            session.tick(20);
            LevelData data = LevelCapability.of(session.player());
            assertEquals(1402, ClientLevelState.runes());
            assertEquals(7, ClientLevelState.statPoints());
            assertEquals(2, ClientLevelState.allocated(Stat.VIGOR));
            assertEquals(data.getOffence(), ClientLevelState.offence());
            assertEquals(1402, LevelCapability.of(Minecraft.getInstance().player).getRunes());

            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
            // The HUD setting is forced on only for this render and set back to off in finally,
            // whether or not rendering throws.
            try {
                BKConfig.COMMON.showHud.set(true);
                LevelHud.OVERLAY.render(graphics, DeltaTracker.ZERO);
            } finally {
                BKConfig.COMMON.showHud.set(false);
            }
            // Drawn strings are joined so they can be searched and shown whole when an assertion
            // fails.
            String drawn = graphics.texts().stream().map(GuiGraphics.Text::text).collect(Collectors.joining("\n"));
            assertTrue(drawn.contains("Lv 10   Offence " + data.getOffence() + "   Defence " + data.getDefence()
                    + "   Runes 1,402"), drawn);
            assertTrue(drawn.contains("7 unspent stat points") && drawn.contains("You can afford a new level"), drawn);

            // Stores a level of 12 for mob id 99 so that logout can be seen to forget it, after
            // which −1 is reported.
            ClientLevelState.acceptMobLevel(99, 12);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null, Minecraft.getInstance().player));
            assertEquals(0, ClientLevelState.runes());
            assertEquals(0, ClientLevelState.statPoints());
            assertEquals(-1, ClientLevelState.mobLevel(99));
        }
    }
}
