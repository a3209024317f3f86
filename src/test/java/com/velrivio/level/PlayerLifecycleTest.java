/*
 * Follows a player's level data through first login, ticking, death, respawn, a return from the
 * End and the events that resync the client. The first test writes a vanilla player file before
 * opening the world, then reopens it to show what was saved. The death test posts death and clone
 * events by hand and builds new ServerPlayer objects the way the server does, so the data must
 * carry from the old player to the new one. The last test changes the runes before each event and
 * reads the client mirror right after, with no ticks in between.
 */
package com.velrivio.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.client.ClientLevelState;
import com.velrivio.config.BKConfig;
import com.velrivio.stat.Stat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

class PlayerLifecycleTest {

    @TempDir
    Path dir;

    @Test
    void firstLoginAdoptsTheVanillaLevelOnceAndTheStoredLevelIsMirroredEveryTick() throws Exception {
        // The file name is the offline UUID derived from the name Player, so the session's player
        // loads it at login.
        Path saved = dir.resolve("world/playerdata").resolve(
                java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()) + ".dat");
        Files.createDirectories(saved.getParent());
        CompoundTag vanilla = new CompoundTag();
        // Only a vanilla experience level is saved; there is no level data of the mod's own yet.
        vanilla.putInt("XpLevel", 30);
        NbtIo.writeCompressed(vanilla, saved);
        try (Session session = new Session(dir)) {
            assertTrue(session.run("velrivio info").contains("Lv 30  |  runes 0  |"));
            // Level 30 gives 29 stat points, one for each level above 1.
            assertEquals(29, LevelCapability.of(session.player()).getStatPoints());
            // A changed vanilla level is overwritten by the stored level 30 on the next tick.
            session.player().experienceLevel = 77;
            session.tick(1);
            assertEquals(30, session.player().experienceLevel);
            session.run("velrivio setlevel 12");
        }
        try (Session session = new Session(dir)) {
            // After reopening, the stored level 12 wins over any vanilla level, and the adoption
            // flag stays set so it is not redone.
            assertTrue(session.run("velrivio info").contains("Lv 12  |  runes 0  |  ")
                    && LevelCapability.of(session.player()).hasAdoptedVanillaLevel());
        }
    }

    @Test
    void deathLosesRunesKeepsTheRestAndRevivesAtTheNewMaximum() {
        try (Session session = new Session(dir)) {
            ServerPlayer old = session.player();
            // 2,000 runes climb to level 10 leaving 402; four points in vigor raise the maximum
            // health from 20 to 22.
            session.run("velrivio runes 2000", "velrivio stat vigor 4");
            LevelData data = LevelCapability.of(old);
            assertEquals(402, data.getRunes());
            assertEquals(22.0F, old.getMaxHealth());

            // The vanilla experience drop is cancelled, since runes take its place.
            assertTrue(NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(old, null, 30)).isCanceled());
            try {
                // Both settings are changed only for this death and restored in finally to
                // bloodstains on and full loss.
                BKConfig.COMMON.bloodstains.set(false);
                BKConfig.COMMON.deathLossFraction.set(0.5);
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(old));
            } finally {
                BKConfig.COMMON.bloodstains.set(true);
                BKConfig.COMMON.deathLossFraction.set(1.0);
            }
            // half is lost, dropped as an orb when there are no bloodstains
            assertEquals(201, data.getRunes());
            assertEquals(201, old.level().getEntitiesOfClass(ExperienceOrb.class, old.getBoundingBox().inflate(2),
                    orb -> true).stream().mapToInt(ExperienceOrb::getValue).sum());
            // With full loss restored, the second death takes all 201.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(old));
            assertEquals(0, data.getRunes());

            // what the server does on respawn: a new player that takes over from the old one
            ServerPlayer fresh = new ServerPlayer(session.main.player().server, old.serverLevel(), old.getGameProfile());
            fresh.restoreFrom(old, false);
            // The clone event is posted with death set, after restoreFrom, as on a respawn; the
            // new player must start at the full 22.
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
            LevelData kept = LevelCapability.of(fresh);
            assertEquals(10, kept.getLevel());
            assertEquals(4, kept.getAllocated(Stat.VIGOR));
            assertEquals(22.0F, fresh.getHealth());

            // returning from the End keeps the health, capped at the new maximum
            old.setHealth(7.0F);
            ServerPlayer back = new ServerPlayer(old.server, old.serverLevel(), old.getGameProfile());
            back.restoreFrom(old, true);
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(back, old, false));
            assertEquals(7.0F, back.getHealth());
            assertEquals(10, LevelCapability.of(back).getLevel());
        }
    }

    @Test
    void loginRespawnAndDimensionChangeSyncTheClient() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            LevelData data = LevelCapability.of(player);
            // Each event follows a different rune value, so each assertion shows that that
            // particular event synced the client.
            data.setRunes(1234);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
            assertEquals(1234, ClientLevelState.runes());
            data.setRunes(55);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.OVERWORLD, Level.NETHER));
            assertEquals(55, ClientLevelState.runes());
            data.setRunes(56);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            assertEquals(56, ClientLevelState.runes());
        }
    }
}
