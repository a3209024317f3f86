/*
 * Drives the mod's velrivio commands through a test Session and compares the chat lines they print
 * with exact expected text. One test covers the commands any player can use, with a levelled
 * weapon in hand and a mob in view. The other covers the operator commands, walking through a
 * sequence whose later lines depend on the rune and point totals left by earlier ones. Because
 * whole lines are compared, any wording, spacing or number-format change in a command's reply
 * needs the expected text updated here too.
 */
package com.velrivio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.gear.GearLevel;
import com.velrivio.mob.MobLevel;
import com.velrivio.starterweapon.StarterWeaponItems;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

class BKCommandsTest {

    /** A plain mob for the player to look at. */
    static final class Dummy extends Mob {
        Dummy(EntityType<Dummy> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Registered into the built-in entity registry when the class loads, under a test-only
     * namespace, so DUMMY.create can build a mob that the moblevel command can report on.
     */
    static final EntityType<Dummy> DUMMY = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("bk_test", "dummy"),
            EntityType.Builder.of(Dummy::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("dummy"));

    /**
     * JUnit gives each test a fresh directory, which is handed to the Session.
     */
    @TempDir
    Path dir;

    @Test
    void everyPlayerCommandsPrintTheirLines() {
        // The sword is set to gear level 50 so that regear has something above the player's level
        // to bring down; the final assertion checks the raw level really fell.
        try (Session session = new Session(dir, 0)) {
            ItemStack sword = new ItemStack(StarterWeaponItems.IRON_GREATSWORD.get());
            GearLevel.setLevel(sword, 50);
            session.player().setItemInHand(InteractionHand.MAIN_HAND, sword);
            Dummy mob = DUMMY.create(session.player().level());
            // Placed three blocks along z from the player's spawn column, where moblevel is
            // expected to find it; its expected line is built from MobLevel.levelOf rather than a
            // fixed number.
            mob.moveTo(0.5, 64, 3.5, 0f, 0f);
            session.player().level().addFreshEntity(mob);
            // Called once before the commands run; its return value is not used.
            session.told();
            String out = session.run("velrivio info", "velrivio stats", "velrivio moblevel", "velrivio regear",
                    "velrivio regear all");
            assertEquals(String.join("\n",
                    "Lv 1  |  runes 0  |  100 for the next level  |  unspent stat points 0",
                    "VIG 10  END 10  MND 10  STR 10  DEX 10  FTH 10  INT 10  ARC 10",
                    "0 unspent  |  respec costs 550 runes",
                    "Here: base 0 + distance 0 + dimension 0 + biome 0 + structure 0 = 0",
                    mob.getName().getString() + ": Lv " + MobLevel.levelOf(mob),
                    "Re-levelled 1 piece(s) down to where they would be found today.",
                    "Nothing in your inventory is above your level.", ""), out.replace("\r", ""));
            assertTrue(GearLevel.rawLevel(sword) < 50);
        }
    }

    @Test
    void operatorCommandsAndTheirRefusals() {
        try (Session session = new Session(dir)) {
            session.told();
            // Each command's reply feeds the next: after buying two levels the respec refusal
            // reports 834 runes, and runes 300 gives 834 + 300 = 1134, which just covers the 1,100
            // respec. That respec returns 3 points on top of the 8 left, so dexterity 1000 spends
            // all 11. After setlevel, dexterity stops at the cap of 99 with 10 points unspent.
            String out = session.run("velrivio levelup", "velrivio stat vigor", "velrivio respec",
                    "velrivio stat bogus 2", "velrivio runes 3000", "velrivio levelup 2", "velrivio stat vigor 3",
                    "velrivio respec", "velrivio runes 300", "velrivio respec", "velrivio stat dexterity 1000",
                    "velrivio stat dexterity", "velrivio setlevel 1000", "velrivio stat dexterity 1000",
                    "velrivio stat dexterity", "velrivio levelup", "velrivio levelup 200", "velrivio setlevel 0");
            // Only the first 16 lines are compared exactly; the two out-of-range arguments at the
            // end produce parser errors checked separately below.
            assertEquals(String.join("\n",
                    "Not enough runes: next level costs 100, you hold 0.",
                    "Nothing allocated — you have no unspent points.",
                    "Nothing allocated — no charge made.",
                    "No such stat: bogus",
                    "Bank now 1402",
                    "Bought 2 level(s), now Lv 12",
                    "Vigor +3, now 13. 8 points left.",
                    "A respec costs 1,100 runes; you hold 834.",
                    "Bank now 1134",
                    "Respecced: 3 points returned for 1,100 runes.",
                    "Dexterity +11, now 21. 0 points left.",
                    "Nothing allocated — you have no unspent points.",
                    "Level set to 100",
                    "Dexterity +78, now 99. 10 points left.",
                    "Nothing allocated — Dexterity is already at its cap of 99.",
                    "At the level cap (100) — champion levels are bought automatically, 2,000 each."),
                    out.lines().limit(16).collect(java.util.stream.Collectors.joining("\n")));
            assertTrue(out.contains("Integer must not be more than 199"), out);
            assertTrue(out.contains("Integer must not be less than 1"), out);
        }
    }
}
