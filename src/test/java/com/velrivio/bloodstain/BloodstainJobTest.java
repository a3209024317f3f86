package com.velrivio.bloodstain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.level.LevelCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** §6: the runes lost on death lie in a bloodstain at the last safe spot until their owner touches it. */
class BloodstainJobTest {

    @TempDir
    Path dir;

    static List<BloodstainEntity> stains(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(BloodstainEntity.class,
                new AABB(-1000, -64, -1000, 1000, 320, 1000), stain -> true);
    }

    @Test
    void runesLostOnDeathAreRecoveredFromTheStainAtTheLastSafeSpotInTheNextRun() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            session.run("velrivio runes 500");
            session.tick(20); // standing on the stone floor at spawn: the safe spot
            player.moveTo(300.5, 70, 300.5, 0f, 0f); // over nothing
            session.tick(20);
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
            assertEquals(0, LevelCapability.of(player).getRunes());
            List<BloodstainEntity> stains = stains(player);
            assertEquals(1, stains.size());
            assertTrue(stains.get(0).distanceToSqr(0.5, 64, 0.5) < 4 * 4); // by the safe spot at spawn
        }
        // the stain is saved with the world and comes back as the owner's in the next run
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            player.moveTo(0.5, 64, 0.5, 0f, 0f);
            session.tick(10);
            assertEquals(500, LevelCapability.of(player).getRunes());
            assertTrue(session.told().contains("Recovered 500 runes."));
            assertTrue(stains(player).isEmpty());
        }
    }
}
