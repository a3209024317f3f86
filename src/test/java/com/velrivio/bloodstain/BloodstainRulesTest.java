/*
 * Adds a second player, Rival, beside the session's player and checks who may take a bloodstain
 * and which stain survives a second death. Each death is posted as a LivingDeathEvent on the
 * NeoForge bus. The stain is then looked up with BloodstainJobTest.stains, which searches a fixed
 * box around the origin.
 */
package com.velrivio.bloodstain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;
import com.velrivio.Session;
import com.velrivio.level.LevelCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Only the owner can take a stain, from close by, and only the latest death's stain holds runes. */
class BloodstainRulesTest {

    @TempDir
    Path dir;

    @Test
    void onlyTheOwnerCloseByTakesTheStainAndANewDeathForfeitsTheOld() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            // The UUID is built from "OfflinePlayer:" and the name, as offline-mode servers build
            // it, so it is the same on every run.
            ServerPlayer rival = new ServerPlayer(player.server, player.serverLevel(),
                    new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Rival".getBytes(StandardCharsets.UTF_8)), "Rival"));
            rival.moveTo(0.5, 64, 0.5, 0f, 0f);
            // The rival joins through the player list, so it can interact with entities as a
            // connected player does.
            player.server.getPlayerList().placeNewPlayer(rival);
            session.run("velrivio runes 100");
            player.moveTo(10.5, 64, 0.5, 0f, 0f);
            // Twenty ticks at x 10.5 let this spot become the last safe one, so the first stain
            // lies about 6 blocks from where the player then stands.
            session.tick(20);
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
            BloodstainEntity first = BloodstainJobTest.stains(player).get(0);
            player.moveTo(10.5, 64, 6.5, 0f, 0f); // 6 blocks off: too far to reach it
            // The rival is not the owner, so PASS is returned and nothing is taken.
            assertEquals(InteractionResult.PASS, first.interact(rival, InteractionHand.MAIN_HAND));
            assertEquals(InteractionResult.PASS, first.interact(player, InteractionHand.MAIN_HAND));
            session.tick(20);
            // Ticking 6 blocks away does not hand back the runes either, so they stay in the first
            // stain.
            assertEquals(0, LevelCapability.of(player).getRunes());

            session.run("velrivio runes 40");
            // A second death, now with 40 runes, makes a new stain, and the tick lets the old one
            // be removed.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
            session.tick(1);
            assertTrue(first.isRemoved()); // its 100 runes are gone with it
            List<BloodstainEntity> stains = BloodstainJobTest.stains(player);
            assertEquals(1, stains.size());
            // This is 2 blocks from where the player stood for the last 20 ticks, close enough to
            // reach the new stain.
            player.moveTo(12.5, 64, 6.5, 0f, 0f);
            // Any result but PASS means the owner took the stain, and the rune count confirms only
            // the latest 40 came back.
            assertNotEquals(InteractionResult.PASS, stains.get(0).interact(player, InteractionHand.MAIN_HAND));
            assertEquals(40, LevelCapability.of(player).getRunes());
        }
    }
}
