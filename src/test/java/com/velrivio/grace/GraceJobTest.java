/*
 * Plays through the starter grace in a live Session. Graces.use is called on the block and
 * Graces.press on button labels to drive the client screens, and the server-side player is checked
 * after each step. The player sits on a GraceSeatEntity while the grace screens are open and
 * stands up on leaving.
 */
package com.velrivio.grace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.client.grace.GraceHubScreen;
import com.velrivio.level.RuneCurve;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** The job: the starter grace near spawn, right-clicked, opens the hub; resting there heals and sets the respawn point. */
class GraceJobTest {
    @TempDir
    Path dir;

    @Test
    void restingAtTheStarterGrace() {
        try (Session s = new Session(dir)) {
            assertTrue(s.told().contains("A Site of Grace awaits near spawn at 0, 64, 0."));
            ServerPlayer player = s.player();
            player.setHealth(5);
            // The block at 0, 64, 0 named in the join message.
            Graces.use(player, new BlockPos(0, 64, 0));
            assertInstanceOf(GraceHubScreen.class, Minecraft.getInstance().screen);
            assertInstanceOf(GraceSeatEntity.class, player.getVehicle());
            Graces.press("Rest");
            assertEquals(player.getMaxHealth(), player.getHealth());
            // Resting sets the respawn point one block above the grace.
            assertEquals(new BlockPos(0, 65, 0), player.getRespawnPosition());
            assertTrue(s.told().contains("You rested at the Site of Grace."));
            // with runes for two levels, the grace screen's tick greys out a third raise
            s.run("velrivio runes " + RuneCurve.costBetween(1, 3));
            Graces.press("Level up");
            Graces.press(">");
            Graces.press(">");
            s.tick(1);
            assertFalse(Graces.press(">"));
            Graces.press("Back");
            Graces.press("Leave");
            assertNull(Minecraft.getInstance().screen);
            assertNull(player.getVehicle());
        }
    }
}
