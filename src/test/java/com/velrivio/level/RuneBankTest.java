/*
 * Tests the rune bank: scaled deposits that buy levels, champion levels past the level cap with a
 * respec reserve, charges, recovery, and the ExperienceCurrency API. Each test opens its own
 * Session and checks the command output together with the stored LevelData. Config values are
 * changed only inside try blocks and restored in finally, so later tests see the defaults.
 */
package com.velrivio.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.api.ExperienceCurrency;
import com.velrivio.config.BKConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;

class RuneBankTest {

    @TempDir
    Path dir;

    @Test
    void depositsAreScaledAndClimbToTheNextMilestone() {
        try (Session session = new Session(dir)) {
            LevelData data = LevelCapability.of(session.player());
            try {
                // With a multiplier of 2, the command's 1,000 becomes a 2,000 deposit.
                BKConfig.COMMON.runeGainMultiplier.set(2.0);
                // 2,000 runes pay the 1,598 climb to milestone 10 but not the next single level
                assertTrue(session.run("velrivio runes 1000").contains("Bank now 402"));
                assertEquals(10, data.getLevel());
                // Reaching level 10 gives 9 points, one per level above 1.
                assertEquals(9, data.getStatPoints());
                assertEquals(10, session.player().experienceLevel);
                // withdrawals pass unscaled
                assertTrue(session.run("velrivio runes -100").contains("Bank now 302"));
            } finally {
                BKConfig.COMMON.runeGainMultiplier.set(1.0);
            }
        }
    }

    @Test
    void championLevelsAtTheCapKeepTheRespecReserveOnlyWhenBoughtAutomatically() {
        try (Session session = new Session(dir)) {
            LevelData data = LevelCapability.of(session.player());
            session.run("velrivio setlevel 100");
            // reserve 500 + 50 × 100 = 5,500, so 10,000 buys two at 2,000
            session.run("velrivio runes 10000");
            assertEquals(2, data.getChampionLevel());
            // 10,000 − 2 × 2,000 = 6,000 stays in the bank; each champion level adds a stat point
            // on top of the 99.
            assertEquals(6_000, data.getRunes());
            assertEquals(99 + 2, data.getStatPoints());
            // An explicit purchase may spend the reserve: 6,000 buys three more at 2,000, emptying
            // the bank with 5 champion levels in all.
            String bought = session.run("velrivio levelup 5", "velrivio info");
            assertTrue(bought.contains("Bought 3 level(s), now Lv 100"), bought);
            assertTrue(bought.contains("Lv 100 (+5 champion)  |  runes 0  |  2,000 for the next champion level"), bought);
            try {
                BKConfig.COMMON.championLevelsEnabled.set(false);
                // With champion levels off, none can be bought and info reports the cap.
                assertEquals(0, RuneBank.buyChampionLevels(session.player(), 1));
                assertTrue(session.run("velrivio info").contains("at the cap"));
            } finally {
                BKConfig.COMMON.championLevelsEnabled.set(true);
            }
        }
    }

    @Test
    void chargesRecoveryAndTheCurrencyApi() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            LevelData data = LevelCapability.of(player);
            data.setRunes(300);
            // A charge above the balance fails and takes nothing; a zero charge succeeds.
            assertFalse(RuneBank.charge(player, 500));
            assertTrue(RuneBank.charge(player, 0));
            assertEquals(300, data.getRunes());
            assertTrue(RuneBank.charge(player, 200));
            assertEquals(100, ExperienceCurrency.balance(player));
            // The vanilla total experience mirrors the rune balance.
            assertEquals(100, player.totalExperience);
            // In instant-build mode any charge succeeds without taking runes.
            player.getAbilities().instabuild = true;
            assertTrue(RuneBank.canAfford(player, 1_000_000) && RuneBank.charge(player, 1_000_000));
            assertEquals(100, data.getRunes());
            player.getAbilities().instabuild = false;

            try {
                BKConfig.COMMON.runeGainMultiplier.set(2.0);
                // The 1,600 is not doubled and the −50 changes nothing: 100 + 1,600 = 1,700, less
                // 1,598 for level 10, leaves 102.
                RuneBank.recover(player, 1_600);
                RuneBank.recover(player, -50);
            } finally {
                BKConfig.COMMON.runeGainMultiplier.set(1.0);
            }
            // recovered runes are not scaled, but do level: 1,700 pays the 1,598 to milestone 10
            assertEquals(10, data.getLevel());
            assertEquals(102, data.getRunes());

            assertEquals(0, ExperienceCurrency.credit(player, -5));
            data.setRunes(Long.MAX_VALUE - 5);
            // Only 5 of the 10 fit below Long.MAX_VALUE, and credit returns the amount actually
            // added.
            assertEquals(5, ExperienceCurrency.credit(player, 10));
            assertEquals(Long.MAX_VALUE, ExperienceCurrency.balance(player));
            assertFalse(ExperienceCurrency.charge(player, -1));
            // Charging MAX − 1 leaves 1, and the client mirror shows it at once without a tick.
            assertTrue(ExperienceCurrency.charge(player, Long.MAX_VALUE - 1));
            assertEquals(1, data.getRunes());
            assertEquals(1, com.velrivio.client.ClientLevelState.runes());
        }
    }
}
