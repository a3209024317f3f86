/*
 * Tests the bk_levels progression advancements root, level and recover, through commands run in a
 * Session. Runes alone award nothing, and buying a level awards level together with root. Dying
 * with runes leaves a bloodstain, and using it awards recover. A player with creative building
 * earns none of them.
 */
package com.velrivio.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.bloodstain.BloodstainEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The progression advancements, awarded as the player levels up and recovers a bloodstain. */
class MilestonesTest {

    @TempDir
    Path dir;

    private static boolean done(ServerPlayer player, String name) {
        // Advancements are looked up as bk_levels:progression/<name>, and getOrStartProgress gives
        // progress even when nothing has been awarded yet.
        var advancement = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("bk_levels", "progression/" + name));
        return player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    @Test
    void levellingUpAndRecoveringRunesAwardTheirAdvancements() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            session.run("velrivio runes 5000");
            // Holding runes is not progress; only spending them on a level is.
            assertFalse(done(player, "root") || done(player, "level") || done(player, "recover"));

            session.run("velrivio levelup 1");
            // The first level-up also completes root.
            assertTrue(done(player, "level") && done(player, "root"));
            assertFalse(done(player, "recover"));

            // Death: the runes go into a bloodstain; using it gives them back.
            session.run("velrivio runes 1000");
            // Health is set to 0 and the death event is posted directly, then health is restored
            // so the player can still interact with the stain.
            player.setHealth(0);
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
            player.setHealth(player.getMaxHealth());
            List<BloodstainEntity> stains = player.serverLevel().getEntitiesOfClass(BloodstainEntity.class,
                    new AABB(-64, -64, -64, 64, 320, 64), stain -> true);
            assertEquals(1, stains.size());
            stains.get(0).interact(player, InteractionHand.MAIN_HAND);
            // session.told() is the failure message, showing what the player was told.
            assertTrue(done(player, "recover"), session.told());
        }
    }

    @Test
    void creativePlayersEarnNoMilestones() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            // instabuild is the creative building ability, which the milestone awards check for.
            player.getAbilities().instabuild = true;
            session.run("velrivio runes 5000", "velrivio levelup 1");
            assertFalse(done(player, "level") || done(player, "root"));
        }
    }
}
