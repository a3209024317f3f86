/*
 * Tests the rules that the mixins hand their work to, mostly inside a Session over a fresh
 * temporary directory. These rules are the rune bank mirrored onto the vanilla experience bar, the
 * resistance percentage shown on the combat stats screen, the damage attribute sum, and restoring
 * saved health above the vanilla maximum after login. Each config flag a test flips is put back in
 * a finally block, because BKConfig values are shared across tests.
 */
package com.velrivio.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.velrivio.Session;
import com.velrivio.client.grace.CombatStatsScreen;
import com.velrivio.config.BKConfig;
import com.velrivio.damage.DamageAttributeRules;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.level.LoadedPlayerHealth;
import com.velrivio.level.RuneBank;
import com.velrivio.stat.Stat;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the mixins hand their work to: the rune bank, the resistance stage, damage attributes, covered skin layers. */
class MixinJobsTest {

    /**
     * JUnit gives each test a new directory, so sessions never share saved data.
     */
    @TempDir
    Path dir;

    @Test
    void theExperienceBarShowsTheRunesTowardTheNextCost() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            LevelData data = LevelCapability.of(player);
            // Worked number: 50 runes against a next cost of 100 at level 1 fill half the bar, and
            // the vanilla total shows the 50.
            session.run("velrivio runes 50");
            // What getXpNeededForNextLevel reports, and the bar the mirror fills toward it.
            assertEquals(100, RuneBank.nextCost(data));
            assertEquals(1, player.experienceLevel);
            assertEquals(0.5f, player.experienceProgress, 1e-6);
            assertEquals(50, player.totalExperience);
            // At the cap the next thing to buy is a champion level (2000); with those off there is none.
            session.run("velrivio setlevel 1000", "velrivio runes 950");
            assertEquals(2000, RuneBank.nextCost(data));
            // The 50 from before plus 950 make 1000 of the 2000 champion cost, which is again half
            // the bar.
            assertEquals(0.5f, player.experienceProgress, 1e-6);
            BKConfig.COMMON.championLevelsEnabled.set(false);
            try {
                assertEquals(0, RuneBank.nextCost(data));
                // The bar is re-mirrored after the flag change, and with no next cost it is left
                // empty instead of dividing by zero.
                RuneBank.mirror(player, data);
                assertEquals(0f, player.experienceProgress);
            } finally {
                BKConfig.COMMON.championLevelsEnabled.set(true);
            }
        }
    }

    @Test
    void resistanceStageIsPerLevelUpToImmunity() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            Minecraft minecraft = Minecraft.getInstance();
            // Each pair holds a resistance amplifier and the percentage the screen must show for
            // it.
            for (int[] effect : new int[][] {{1, 25}, {4, 100}}) {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, effect[0]));
                session.tick(20); // the client's combat numbers come with the once-a-second sync
                // A new screen is opened each round so it renders the values from the latest sync.
                minecraft.setScreen(new CombatStatsScreen(null));
                GuiGraphics graphics = new GuiGraphics(minecraft);
                minecraft.screen.render(graphics, 0, 0, 0f);
                String expected = "Resistance reduction: " + effect[1] + ".0%";
                // graphics.texts() holds every string drawn during the render, which the test
                // searches for the expected line.
                assertTrue(graphics.texts().stream().anyMatch(text -> text.text().equals(expected)),
                        expected + " in " + graphics.texts());
            }
            // The screen is closed so later tests start with none open.
            minecraft.setScreen(null);
        }
    }

    @Test
    void damageAttributesAddTheirPercentsAndClampAtZero() {
        assertTrue(DamageAttributeRules.matches("generic.attack_damage"));
        assertTrue(DamageAttributeRules.matches("fire_spell_power"));
        assertFalse(DamageAttributeRules.matches("generic.max_health"));
        // Worked number: 10 × (1 + 0.2 + 0.3) = 15.
        assertEquals(15.0, DamageAttributeRules.calculate(10.0, 0.2, 0.3), 1e-9);
        // 10 × (1 − 1 − 0.5) is negative, so the result is clamped to 0.
        assertEquals(0.0, DamageAttributeRules.calculate(10.0, -1.0, -0.5), 1e-9);
    }

    /** A player as PlayerHealthLoadMixin makes it: the health read from its save is handed over once. */
    static final class LoadedPlayer extends ServerPlayer implements LoadedPlayerHealth {
        /**
         * Holds the health as read from the save until it is taken.
         */
        float loaded;

        LoadedPlayer(ServerPlayer like) {
            // A random UUID keeps this player apart from the session's own player on the same
            // server.
            super(like.server, like.serverLevel(), new GameProfile(UUID.randomUUID(), "Loaded"));
        }

        @Override
        public float bk_levels$takeLoadedHealth() {
            float health = loaded;
            // After one take the field is NaN, which the login handling treats as nothing to
            // restore; the second login below keeps 12.
            loaded = Float.NaN;
            return health;
        }
    }

    @Test
    void healthSavedAboveTheVanillaMaximumIsRestoredOnceAfterLogin() {
        try (Session session = new Session(dir)) {
            LoadedPlayer player = new LoadedPlayer(session.player());
            // The player is placed on the server's list so login events and attribute updates
            // apply to it.
            session.player().server.getPlayerList().placeNewPlayer(player);
            // Vigor 30 raises the maximum health above 30, which leaves room for the saved 28.
            LevelCapability.of(player).setAllocated(Stat.VIGOR, 30);
            // Loading clamped the saved 28 to vanilla's 20, before Vigor raised the maximum.
            player.loaded = 28f;
            player.setHealth(20f);
            // On login the pending 28 replaces the clamped 20, now that the maximum allows it.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            assertTrue(player.getMaxHealth() > 30f, "max " + player.getMaxHealth());
            assertEquals(28f, player.getHealth());
            player.setHealth(12f);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            assertEquals(12f, player.getHealth());
            // Never above the maximum.
            player.loaded = 1000f;
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            // 1000 exceeds the maximum, so health is set to the maximum instead.
            assertEquals(player.getMaxHealth(), player.getHealth());
            // The extra player is removed so closing the session does not save or tick it.
            session.player().server.getPlayerList().remove(player);
        }
    }
}
