/*
 * Lets a player pick a starting class, or change class with a Rebirth Orb. A fresh character is
 * prompted once, 40 ticks after its player entity starts ticking. The screen can also be opened
 * with /bkclass, from a held orb, or in an operator test mode. open() sends one option per
 * available class, carrying preview lines, an equipment snapshot, the level and the stats.
 * choose() validates the mode and player, then either sets up a fresh character or runs
 * ClassRebirth and consumes one orb. After that it hands out the gear, refreshes stats and health,
 * mirrors the level into vanilla experience and syncs the client.
 */
package com.velrivio.classes;

import com.velrivio.VelriVio;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.level.RuneBank;
import com.velrivio.net.BKNetwork;
import com.velrivio.net.OpenClassPacket;
import com.velrivio.registry.ModItems;
import com.velrivio.stat.Stat;
import com.velrivio.stat.StatEffects;
import com.google.gson.JsonElement;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = VelriVio.MOD_ID)
public final class ClassSelection {
    private ClassSelection() {}

    /**
     * All five conditions must hold. Any chosen class, level above 1, allocated stat, unspent
     * point or Champion level makes the character non-fresh, which blocks both the join prompt and
     * a plain choose.
     */
    public static boolean fresh(LevelData data) {
        return data.startingClass().isEmpty() && data.getLevel() == 1 && data.totalAllocated() == 0
                && data.getStatPoints() == 0 && data.getChampionLevel() == 0;
    }

    @SubscribeEvent
    public static void joined(PlayerTickEvent.Post event) {
        // Only the single tick where tickCount equals 40 fires, so the prompt is not resent every
        // tick. fresh() keeps characters that already chose from being prompted.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount == 40 && fresh(LevelCapability.of(player))) {
            open(player, false);
        }
    }

    public static void open(ServerPlayer player, boolean test) {
        open(player, test, false);
    }

    public static void openFromStone(ServerPlayer player) {
        // This only opens the screen; choose checks for the orb again and consumes it there, since
        // the player may switch items in between.
        if (!player.isAlive() || player.isSpectator() || stoneInHand(player).isEmpty()) return;
        open(player, false, true);
    }

    private static void open(ServerPlayer player, boolean test, boolean rebirth) {
        // This flag is sent with every option. A non-test, non-rebirth screen marks all classes
        // unavailable once the character is no longer fresh.
        boolean available = test || rebirth || fresh(LevelCapability.of(player));
        List<OpenClassPacket.Option> options = new ArrayList<>();
        for (StartingClasses.Resolved resolved : StartingClasses.available()) {
            StartingClasses.Definition d = resolved.definition();
            ArrayList<String> preview = new ArrayList<>();
            // For example, level 5 with school "fire" gives "Level 5  •  fire"; a blank school
            // drops the separator.
            preview.add("Level " + d.level() + (d.school().isBlank() ? "" : "  •  " + d.school()));
            for (Stat s : Stat.VALUES) preview.add(s.displayName() + ": " + d.stats().get(s));
            // Each definition's loadout is expected to hold an "armor" string; underscores become
            // spaces.
            preview.add("Armor: " + d.loadout().get("armor").getAsString().replace('_', ' '));
            for (Map.Entry<EquipmentSlot, ItemStack> e : resolved.equipment().entrySet()) {
                // Only the hand slots are listed here, because armor is summarized by the line
                // above.
                if (e.getKey() == EquipmentSlot.MAINHAND || e.getKey() == EquipmentSlot.OFFHAND)
                    preview.add((e.getKey() == EquipmentSlot.MAINHAND ? "Main: " : "Offhand: ") + e.getValue().getHoverName().getString());
            }
            for (ItemStack extra : resolved.extras()) preview.add(extra.getHoverName().getString());
            // For example, id irons_spellbooks:fire_bolt is shown as "Spell: fire bolt".
            if (d.starter() != null && d.starter().has("spells"))
                for (JsonElement spell : d.starter().getAsJsonArray("spells"))
                    preview.add("Spell: " + spell.getAsJsonObject().get("id").getAsString()
                            .replace("irons_spellbooks:", "").replace('_', ' '));
            // The stat list follows Stat.VALUES order, the same order the preview lines use.
            options.add(new OpenClassPacket.Option(d.id(), d.name(), available, preview,
                    OpenClassPacket.snapshotEquipment(resolved.equipment()), d.level(),
                    Arrays.stream(Stat.VALUES).map(s -> d.stats().get(s)).toList()));
        }
        PacketDistributor.sendToPlayer(player, new OpenClassPacket(options, test, rebirth));
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // /bkclass opens the screen, and choose and rebirth take a class id. test needs permission
        // level 2 and either opens a test screen or chooses with the test flag. All suggestions
        // come from the currently available classes.
        event.getDispatcher().register(Commands.literal("bkclass")
                .executes(c -> { open(c.getSource().getPlayerOrException(), false); return 1; })
                .then(Commands.literal("choose").then(Commands.argument("class", StringArgumentType.word())
                        .suggests((c, b) -> { for (StartingClasses.Resolved r : StartingClasses.available()) b.suggest(r.definition().id()); return b.buildFuture(); })
                        .executes(c -> choose(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "class"), false))))
                .then(Commands.literal("rebirth").then(Commands.argument("class", StringArgumentType.word())
                        .suggests((c, b) -> { for (StartingClasses.Resolved r : StartingClasses.available()) b.suggest(r.definition().id()); return b.buildFuture(); })
                        .executes(c -> rebirth(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "class")))))
                .then(Commands.literal("test").requires(c -> c.hasPermission(2))
                        .executes(c -> { open(c.getSource().getPlayerOrException(), true); return 1; })
                        .then(Commands.argument("class", StringArgumentType.word())
                                .suggests((c, b) -> { for (StartingClasses.Resolved r : StartingClasses.available()) b.suggest(r.definition().id()); return b.buildFuture(); })
                                .executes(c -> choose(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "class"), true)))));
    }

    public static int choose(ServerPlayer player, String id, boolean test) { return choose(player, id, test, false); }
    public static int rebirth(ServerPlayer player, String id) { return choose(player, id, false, true); }

    /**
     * Checks run before any mutation: living player, orb held for rebirth, permission or
     * freshness, known class, then resolvable class. Each failure messages the player and returns
     * 0.
     */
    private static int choose(ServerPlayer player, String id, boolean test, boolean rebirth) {
        LevelData data = LevelCapability.of(player);
        if (!player.isAlive() || player.isSpectator()) return reject(player, "Class selection requires a living character.");
        ItemStack stone = rebirth ? stoneInHand(player) : ItemStack.EMPTY;
        if (rebirth && stone.isEmpty()) return reject(player, "Hold a Rebirth Orb to change your class.");
        // The permission is rechecked here because choose is public and can be reached without
        // going through the command's requires clause.
        if (!rebirth && (test ? !player.hasPermissions(2) : !fresh(data))) return reject(player, "Use a Rebirth Orb to change an existing character.");
        StartingClasses.Definition definition = StartingClasses.get(id);
        if (definition == null) return reject(player, "Unknown class.");
        StartingClasses.Resolved resolved = StartingClasses.resolve(definition);
        // Resolution problems, such as a missing item or spellbook, are joined with "; " into one
        // message.
        if (!resolved.available()) return reject(player, String.join("; ", resolved.problems()));
        if (rebirth) {
            // ClassRebirth.apply throws before it mutates anything when the class stats do not sum
            // to 79 plus its level. In that case the shrink below never runs and the orb is kept.
            ClassRebirth.apply(data, definition.id(), definition.level(), definition.statArray());
            data.markClassStoneReceived(); stone.shrink(1);
        } else {
            data.setStartingClass(definition.id(), definition.statArray());
            // A fresh pick resets allocations, stat points and Champion level, and uses the class
            // level directly.
            data.setLevel(definition.level()); data.clearAllocations(); data.setStatPoints(0); data.setChampionLevel(0); data.markVanillaLevelAdopted();
        }
        // Each handed-out stack is a copy of the resolved one.
        for (ItemStack stack : resolved.equipment().values()) store(player, stack.copy());
        for (ItemStack extra : resolved.extras()) store(player, extra.copy());
        // Stats are refreshed before healing so that getMaxHealth reflects the new class.
        StatEffects.refresh(player); player.setHealth(player.getMaxHealth());
        // Mirror the new level into vanilla experience and push it to the client.
        RuneBank.mirror(player, data);
        // Sent after RuneBank.mirror so the client receives the experience values that mirror just
        // wrote.
        player.connection.send(new ClientboundSetExperiencePacket(
                player.experienceProgress, player.totalExperience, player.experienceLevel));
        BKNetwork.syncTo(player); player.inventoryMenu.broadcastChanges();
        player.sendSystemMessage(Component.literal("Selected " + definition.name() + "."));
        return 1;
    }

    private static void store(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Inventory.add shrinks the stack by whatever it placed, so drop() throws only the
        // remainder at the player's feet.
        if (player.getInventory().getFreeSlot() < 0 || !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
    private static ItemStack stoneInHand(ServerPlayer player) {
        // The main hand is checked first, so when both hands hold orbs the main-hand orb is the
        // one consumed.
        if (player.getMainHandItem().is(ModItems.CLASS_STONE.get())) return player.getMainHandItem();
        if (player.getOffhandItem().is(ModItems.CLASS_STONE.get())) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }
    private static int reject(ServerPlayer player, String problem) {
        // Returning 0 makes the command report no result.
        player.sendSystemMessage(Component.literal(problem).withStyle(ChatFormatting.RED));
        return 0;
    }
}
