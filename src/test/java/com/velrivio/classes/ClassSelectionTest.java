/*
 * Checks the class picker on the client and the bkclass commands on the server. The picker opens
 * at tick 40, choose works only on a fresh character, rebirth needs a Rebirth Orb in hand, and
 * each character gets the orb only once. press finds a screen button by its label, count counts
 * inventory stacks of an item id, and row builds roster entries for StartingClasses.validate. Two
 * tests open a second session on the same folder to see what the first one saved.
 */
package com.velrivio.classes;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.velrivio.Session;
import com.velrivio.client.classes.ClassSelectionScreen;
import com.velrivio.registry.ModItems;
import com.velrivio.stat.Stat;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The class picker at tick 40, /bkclass choose | rebirth | test, the Rebirth Orb and the roster's rules. */
class ClassSelectionTest {
    @TempDir
    Path dir;

    /**
     * Group 1 is the level and group 2 the unspent stat points. The .* lets the other fields of
     * the info line sit between them.
     */
    static final Pattern INFO = Pattern.compile("Lv (\\d+) .*unspent stat points (\\d+)");

    static void press(String label) {
        Button button = Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        // The assert fails the test on an inactive button, since a player could not have pressed
        // it.
        assertTrue(button.active, label);
        button.onPress();
    }

    /**
     * Counts stacks, not items, and only in the main inventory list. Armor and offhand slots are
     * not searched.
     */
    static long count(ServerPlayer player, String id) {
        return player.getInventory().items.stream()
                .filter(s -> !s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(id)).count();
    }

    @Test
    void aFreshCharacterIsShownThePickerAtTick40AndChoosesAClass() {
        try (Session s = new Session(dir)) {
            // Minecraft.getInstance is one client for the whole JVM, so any screen left open by an
            // earlier test is cleared first.
            Minecraft.getInstance().setScreen(null);
            // No screen at tick 39 and the picker at tick 40, so the test pins the exact tick.
            s.tick(39);
            assertNull(Minecraft.getInstance().screen);
            s.tick(1);
            ClassSelectionScreen screen = assertInstanceOf(ClassSelectionScreen.class, Minecraft.getInstance().screen);
            assertEquals("Choose your origin", screen.getTitle().getString());
            // One step right from Wretch, the first class in the roster, lands on Vagabond.
            press("›");
            press("Begin journey");
            assertNull(Minecraft.getInstance().screen);
            String told = s.run("velrivio info", "velrivio stats");
            assertTrue(told.contains("Selected Vagabond."), told);
            assertTrue(told.contains("Lv 14  |"), told);
            // These stats sum to 93, which is 79 plus the level of 14, the total that validate
            // demands.
            assertTrue(told.contains("VIG 14  END 20  MND 9  STR 13  DEX 12  FTH 9  INT 8  ARC 8"), told);
            ServerPlayer player = s.player();
            assertEquals(1, count(player, "bk_levels:iron_greatsword"));
            // The four armor pieces sit in the main inventory list, where the items stream finds
            // them, rather than being worn.
            assertEquals(4, player.getInventory().items.stream().filter(i -> i.getItem() instanceof ArmorItem).count());
            assertEquals(player.getMaxHealth(), player.getHealth());
            s.tick(40);
            assertNull(Minecraft.getInstance().screen, "a chosen class is not offered again");
        }
    }

    @Test
    void choosingIsForFreshCharactersRebirthSpendsAHeldOrbAndRefundsPoints() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // choose refuses an unknown id. After vagabond, a second choose points the player to
            // the orb instead.
            assertTrue(s.run("bkclass choose nobody").contains("Unknown class."));
            s.run("bkclass choose vagabond");
            assertTrue(s.run("bkclass choose hero").contains("Use a Rebirth Orb to change an existing character."));
            // Bought levels lift the character past Vagabond's 14 and leave unspent points, and
            // rebirth must keep both.
            s.run("velrivio runes 3000", "velrivio levelup 3");
            Matcher before = INFO.matcher(s.run("velrivio info"));
            assertTrue(before.find());
            int level = Integer.parseInt(before.group(1)), points = Integer.parseInt(before.group(2));
            assertTrue(level > 14 && points > 0);
            // The orb is still in the inventory but not held, so rebirth is refused.
            assertTrue(s.run("bkclass rebirth wretch").contains("Hold a Rebirth Orb to change your class."));

            // Moves the orb into the main hand and puts the item held before into the orb's old
            // slot.
            int slot = -1;
            for (int i = 0; i < player.getInventory().items.size(); i++)
                if (player.getInventory().items.get(i).is(ModItems.CLASS_STONE.get())) slot = i;
            ItemStack orb = player.getInventory().items.get(slot);
            player.getInventory().items.set(slot, player.getMainHandItem());
            player.setItemInHand(InteractionHand.MAIN_HAND, orb);
            // Using the orb opens the picker in Rebirth mode, and the class changes only when the
            // button is pressed.
            player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            ClassSelectionScreen screen = assertInstanceOf(ClassSelectionScreen.class, Minecraft.getInstance().screen);
            assertEquals("Rebirth", screen.getTitle().getString());
            // The picker starts on the first class, Wretch, so no arrow is pressed.
            press("Change class");

            String told = s.run("velrivio info", "velrivio stats");
            assertTrue(told.contains("Selected Wretch."), told);
            // The level is kept; Vagabond's 13 points over Wretch come back beside the unspent ones.
            Matcher after = INFO.matcher(told);
            assertTrue(after.find(), told);
            // Vagabond's stats total 93 and Wretch's eight 10s total 80, so 93 − 80 = 13 points
            // are refunded.
            assertEquals(List.of(level, points + 13), List.of(Integer.parseInt(after.group(1)), Integer.parseInt(after.group(2))));
            assertTrue(told.contains("VIG 10  END 10  MND 10  STR 10"), told);
            // The rebirth used up the orb.
            assertEquals(0, count(player, "bk_levels:class_stone"));

            // At permission 4, test switches the class with no orb and no fresh-character check.
            assertTrue(s.run("bkclass test hero").contains("Selected Hero."));
        }
        try (Session s = new Session(dir, 0)) {
            // At permission 0 the test subcommand selects nothing.
            assertFalse(s.run("bkclass test hero").contains("Selected"));
        }
    }

    @Test
    void eachCharacterReceivesOneRebirthOrbOnly() {
        try (Session s = new Session(dir)) {
            // The grant message is already collected when the session has started, before any
            // tick.
            assertTrue(s.told().contains("You received a Rebirth Orb."));
            assertEquals(1, count(s.player(), "bk_levels:class_stone"));
            // After the inventory is emptied, 40 more ticks do not grant a second orb.
            s.player().getInventory().clearContent();
            s.tick(40);
            assertEquals(0, count(s.player(), "bk_levels:class_stone"));
        }
        // A later session on the same world grants none either, so the grant is kept with the
        // saved character.
        try (Session s = new Session(dir)) {
            s.tick(40);
            assertFalse(s.told().contains("Rebirth Orb"));
            assertEquals(0, count(s.player(), "bk_levels:class_stone"));
        }
    }

    /**
     * Stats are indexed by Stat ordinal, so the varargs need one value per stat or indexing
     * throws.
     */
    static StartingClasses.Definition row(String id, int level, int... stats) {
        Map<Stat, Integer> map = new EnumMap<>(Stat.class);
        for (Stat stat : Stat.VALUES) map.put(stat, stats[stat.ordinal()]);
        return new StartingClasses.Definition(id, id, level, map, new JsonObject(), null, "Unselected", "", List.of());
    }

    @Test
    void theRosterIsWholeAndValidateRejectsRowsOutsideItsRules() {
        try (Session s = new Session(dir)) {
            // The casters black_witch and karla are not offered: Iron's Spellbooks is not declared here.
            assertEquals(List.of("wretch", "vagabond", "hero", "warrior", "samurai", "bandit", "prisoner",
                            "astrologer", "confessor", "prophet"),
                    StartingClasses.available().stream().map(r -> r.definition().id()).toList());
        }
        // Wretch totals 80 = 79 + 1, and the knight row 14+12+10+10+10+10+9+8 = 83 = 79 + 4, so
        // both pass.
        StartingClasses.validate(row("wretch", 1, 10, 10, 10, 10, 10, 10, 10, 10));
        StartingClasses.validate(row("knight", 4, 14, 12, 10, 10, 10, 10, 9, 8));
        // Each row breaks the one rule written beside it, and validate must throw
        // IllegalArgumentException for every row.
        for (StartingClasses.Definition bad : List.of(
                row("knight", 4, 14, 12, 10, 10, 10, 10, 9, 9),   // total is not 79 + level
                row("knight", 4, 13, 13, 10, 10, 10, 10, 9, 8),   // odd Vigor
                row("knight", 4, 12, 12, 10, 10, 10, 10, 10, 9),  // shortfall of 1 only
                row("knight", 4, 16, 15, 10, 10, 10, 10, 6, 6),   // shortfall of 8
                row("knight", 15, 20, 14, 11, 11, 11, 11, 9, 7),  // level above 14
                row("wretch", 2, 12, 10, 10, 10, 10, 10, 9, 10))) {
            assertThrows(IllegalArgumentException.class, () -> StartingClasses.validate(bad), bad.toString());
        }
    }
}
