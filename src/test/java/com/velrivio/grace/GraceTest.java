/*
 * Exercises the Site of Grace features in a live Session. Graces are placed with setBlock and used
 * with Graces.use, and their screens are driven through Graces.press and Graces.pick on button and
 * list labels. Results are read from LevelCapability, the player's position and vehicle, and the
 * client screen. Messages are read with s.told(), which is called once beforehand so that only new
 * messages are checked.
 */
package com.velrivio.grace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.client.ClientFlaskState;
import com.velrivio.client.grace.CombatStatsScreen;
import com.velrivio.client.grace.GraceHubScreen;
import com.velrivio.client.grace.GraceScreen;
import com.velrivio.client.grace.GraceTeleportScreen;
import com.velrivio.client.grace.SmithScreen;
import com.velrivio.flask.FlaskCharges;
import com.velrivio.gear.GearLevel;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.RuneCurve;
import com.velrivio.net.BKNetwork;
import com.velrivio.registry.ModBlocks;
import com.velrivio.registry.ModItems;
import com.velrivio.starterweapon.StarterWeaponItems;
import com.velrivio.stat.Stat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The rules the graces rest on: discovery and the map index, the hub's actions, travel, waking at a grace, the Return Bone. */
class GraceTest {
    /**
     * The starter grace that the join message announces; most tests use it without placing a
     * block.
     */
    private static final BlockPos STARTER = new BlockPos(0, 64, 0);

    @TempDir
    Path dir;

    @BeforeEach
    void noScreen() {
        Minecraft.getInstance().setScreen(null); // a screen left open by an earlier session
    }

    @Test
    void usingAGraceInRangeDiscoversItAndPlacingOneIndexesIt() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            ServerLevel level = player.serverLevel();
            BlockPos east = new BlockPos(10, 64, 0);
            // Flag 3 is the usual block update plus client notify; placing the block is enough to
            // add it to the player's map index.
            level.setBlock(east, ModBlocks.SITE_OF_GRACE.get().defaultBlockState(), 3);
            assertTrue(BonfireMapIndex.forPlayer(player).contains(GlobalPos.of(Level.OVERWORLD, east)));
            s.told();
            Graces.use(player, east); // 9.5 blocks away, out of reach
            assertNull(Minecraft.getInstance().screen);
            assertNull(player.getVehicle());
            // At x 7.5 the player is within reach of the grace at x 10.
            player.moveTo(7.5, 64, 0.5, 0f, 0f);
            Graces.use(player, east);
            assertTrue(s.told().contains("Site of Grace discovered."));
            // Discovery is stored on the player's capability as a dimension-qualified position.
            assertTrue(LevelCapability.of(player).getDiscoveredGraces().contains(GlobalPos.of(Level.OVERWORLD, east)));
            level.setBlock(east, Blocks.AIR.defaultBlockState(), 3);
            // Removing the block takes it out of the level's index again.
            assertFalse(BonfireMapIndex.get(level).nearby(0, 0).contains(east));
        }
    }

    @Test
    void theHubRaisesStatsRespecsOpensTheStashShowsStatusAndPassesTime() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // Enough runes for any raise in this test.
            s.run("velrivio runes 100000");
            Graces.use(player, STARTER);
            Graces.press("Level up");
            assertInstanceOf(GraceScreen.class, Minecraft.getInstance().screen);
            Graces.press(">");
            Graces.press(">");
            // Two presses on the first ">" and then Confirm commit 2 points to Vigor.
            Graces.press("Confirm");
            assertEquals(2, LevelCapability.of(player).getAllocated(Stat.VIGOR));
            Graces.press("Back");
            s.told();
            Graces.press("Respec");
            assertInstanceOf(ConfirmScreen.class, Minecraft.getInstance().screen);
            ((Button) Minecraft.getInstance().screen.children().get(0)).onPress();
            assertTrue(s.told().contains("Respec done: 2 points returned."));
            assertEquals(0, LevelCapability.of(player).getAllocated(Stat.VIGOR));
            assertInstanceOf(GraceHubScreen.class, Minecraft.getInstance().screen);
            Graces.press("Stash");
            Graces.press("Next page");
            // The second of the four stash pages opens as a server-side chest menu.
            Graces.press("Stash 2/4");
            assertInstanceOf(ChestMenu.class, player.containerMenu);
            player.closeContainer();
            Graces.press("Back");
            Graces.press("Combat status");
            assertInstanceOf(CombatStatsScreen.class, Minecraft.getInstance().screen);
            GuiGraphics graphics = new GuiGraphics(640, 360);
            Minecraft.getInstance().screen.render(graphics, 0, 0, 0f);
            // The plain player's 20 max health, shown with two decimals.
            assertTrue(graphics.texts().stream().anyMatch(t -> t.text().equals("Max health: 20.00")), graphics.texts().toString());
            Graces.press("Back");
            Graces.press("Pass time");
            Graces.press("Until night");
            // Night begins at 13000 in the day cycle.
            assertEquals(13000L, player.serverLevel().getDayTime());
            // At the maximum level the hub offers Champion level, and one press gives champion
            // level 1.
            s.run("velrivio setlevel " + RuneCurve.maxLevel());
            s.tick(1);
            Graces.use(player, STARTER);
            Graces.press("Champion level");
            assertEquals(1, LevelCapability.of(player).getChampionLevel());
            Graces.press("Leave");
        }
    }

    @Test
    void restRefillsRepairsAndSleepsThenTravelGoesToGracesAndTheRespawnPoint() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            ServerLevel level = player.serverLevel();
            BlockPos far = new BlockPos(12, 64, 12);
            level.setBlock(far, ModBlocks.SITE_OF_GRACE.get().defaultBlockState(), 3);
            // The far grace is discovered directly on the capability and synced, so it appears in
            // the travel list without a visit.
            LevelCapability.of(player).discoverGrace(GlobalPos.of(Level.OVERWORLD, far));
            BKNetwork.syncTo(player);
            FlaskCharges.set(player, 0);
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            sword.setDamageValue(100);
            player.getInventory().items.set(5, sword);
            // Deep night, so the rest has time to pass.
            level.setDayTime(18000);
            Graces.use(player, STARTER);
            Graces.press("Rest");
            assertEquals(4, ClientFlaskState.charges());
            assertEquals(0, sword.getDamageValue());
            // 18000 goes to 24000, so resting sleeps through to the next dawn.
            assertEquals(24000L, level.getDayTime());
            assertEquals(GlobalPos.of(Level.OVERWORLD, STARTER), LevelCapability.of(player).getLastRestedGrace());
            Graces.press("Travel");
            assertInstanceOf(GraceTeleportScreen.class, Minecraft.getInstance().screen);
            // The list labels a grace by dimension and coordinates, with two spaces between them.
            Graces.pick("Overworld  12, 64, 12");
            Graces.press("Travel");
            // Arrival is at the block's centre in x and z and 0.1 above its y.
            assertEquals(new Vec3(12.5, 64.1, 12.5), player.position());
            assertNull(player.getVehicle());
            Graces.use(player, far);
            Graces.press("Travel");
            Graces.pick("Respawn point");
            Graces.press("Travel");
            // The respawn point set by the rest is 0, 65, 0, so arrival is at 0.5, 65.1, 0.5.
            assertEquals(new Vec3(0.5, 65.1, 0.5), player.position());
            // The far grace is removed while it is still on the discovered list.
            level.setBlock(far, Blocks.AIR.defaultBlockState(), 3);
            Graces.use(player, STARTER);
            Graces.press("Travel");
            Graces.pick("Overworld  12, 64, 12");
            s.told();
            Graces.press("Travel");
            // Travelling to a removed grace fails, forgets the grace and leaves the player where
            // they were.
            assertTrue(s.told().contains("That Site of Grace is gone."));
            assertFalse(LevelCapability.of(player).getDiscoveredGraces().contains(GlobalPos.of(Level.OVERWORLD, far)));
            assertEquals(new Vec3(0.5, 65.1, 0.5), player.position());
        }
    }

    @Test
    void theSmithUpgradesAndSalvagesThePieceInItsMenu() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            s.run("velrivio setlevel 60", "velrivio runes 100000");
            // 64 of each stone tier, so the upgrade never runs short of stones.
            for (var stone : ModItems.stones()) player.getInventory().add(new ItemStack(stone.get(), 64));
            Graces.use(player, STARTER);
            Graces.press("Strengthen gear");
            assertInstanceOf(SmithScreen.class, Minecraft.getInstance().screen);
            // The same press opens the client screen and the server-side menu.
            SmithMenu menu = assertInstanceOf(SmithMenu.class, player.containerMenu);
            ItemStack sword = new ItemStack(StarterWeaponItems.IRON_GREATSWORD.get());
            menu.getSlot(0).set(sword);
            s.told();
            Graces.press("Upgrade");
            assertTrue(s.told().contains("Iron Greatsword upgraded to level 30."));
            assertEquals(30, GearLevel.rawLevel(sword));
            Graces.press("Salvage");
            // Salvage returns the same 96 tier-1 worth that the anvil upgrade to 30 invested in
            // GearJobTest.
            assertTrue(s.told().contains("Salvaged stones worth 96 Tier 1 stones."));
            // Salvage uses up the piece in the slot.
            assertTrue(menu.held().isEmpty());
            menu.getSlot(0).set(new ItemStack(StarterWeaponItems.IRON_GREATSWORD.get()));
            // Closing the screen gives any piece still in the slot back to the inventory.
            Minecraft.getInstance().screen.onClose();
            assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(StarterWeaponItems.IRON_GREATSWORD.get())));
        }
    }

    @Test
    void dyingNearAGraceWakesThereAndTheReturnBoneGoesToTheLastRest() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            ItemStack bone = new ItemStack(ModItems.RETURN_BONE.get(), 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, bone);
            s.told();
            // Before any rest the bone refuses and is not used up.
            bone.use(player.level(), player, InteractionHand.MAIN_HAND);
            assertTrue(s.told().contains("You have not rested at a Site of Grace yet."));
            assertEquals(2, bone.getCount());
            Graces.use(player, STARTER);
            Graces.press("Rest");
            Graces.press("Leave");
            player.moveTo(300.5, 64, 0.5, 0f, 0f);
            bone.use(player.level(), player, InteractionHand.MAIN_HAND);
            // The bone goes to the last rested grace at 0, 64, 0, not to the respawn point one
            // block higher.
            assertEquals(new Vec3(0.5, 64.1, 0.5), player.position());
            assertEquals(1, bone.getCount());
            player.moveTo(400.5, 64, 0.5, 0f, 0f);
            // Death is posted at x 400; the respawn below then moves the player to the grace at 0,
            // 64, 0, wherever the game had placed them.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
            player.moveTo(2000.5, 64, 0.5, 0f, 0f); // where the game's respawn put the player
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
            assertEquals(new Vec3(0.5, 64.1, 0.5), player.position());
            assertTrue(s.told().contains("You awaken at the nearest Site of Grace."));
        }
    }

    @Test
    void closingTheHubOrSittingWithoutAScreenStandsThePlayerUp() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            Graces.use(player, STARTER);
            Entity seat = player.getVehicle();
            // Closing the hub stands the player up at once; the seat itself is removed on the next
            // tick.
            Minecraft.getInstance().screen.onClose();
            assertNull(player.getVehicle());
            s.tick(1);
            assertTrue(seat.isRemoved());
            Graces.use(player, STARTER);
            // Clearing the screen without closing it leaves the player seated until the seat
            // checks again.
            Minecraft.getInstance().setScreen(null);
            assertInstanceOf(GraceSeatEntity.class, player.getVehicle());
            s.tick(18);
            assertInstanceOf(GraceSeatEntity.class, player.getVehicle()); // asked again 20 ticks after the last ask
            // This tick reaches that check and stands the player up.
            s.tick(1);
            assertNull(player.getVehicle());
        }
    }
}
