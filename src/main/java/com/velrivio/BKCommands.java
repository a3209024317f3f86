/*
 * Registers one "/velrivio" command tree on the NeoForge command event and routes each subcommand
 * to the mod's level, rune, stat, mob-level and gear helpers. Every handler first resolves the
 * executing player with getPlayerOrException, so a console or command-block source fails with a
 * syntax exception before anything is read or changed. Reporting subcommands build a text line
 * from LevelData and the helpers. Subcommands that change state call RuneBank, Stats or GearLevel
 * first and then read LevelData back to report the result. Handlers return 1, a count of what they
 * changed, or the mob level, and return 0 when nothing was done.
 */
package com.velrivio;

import com.velrivio.gear.GearLevel;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.level.PlayerLevels;
import com.velrivio.level.RuneBank;
import com.velrivio.level.RuneCurve;
import com.velrivio.mob.MobLevel;
import com.velrivio.mob.MobTables;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commands for playing and testing the mod.
 */
@EventBusSubscriber(modid = VelriVio.MOD_ID)
public final class BKCommands {

    /**
     * The class has only static members, so there is nothing to instantiate. The event bus
     * subscription calls register directly.
     */
    private BKCommands() {
    }

    /**
     * Builds the whole "/velrivio" tree in one registration. Subcommands guarded by
     * requires(hasPermission(2)) are hidden from and refused to sources below permission level 2;
     * info, moblevel, stats and regear are open to every player.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Every subcommand is a child of the single "velrivio" literal. The nested then() chains
        // fix the order in which arguments must be typed.
        event.getDispatcher().register(Commands.literal("velrivio")
                .then(Commands.literal("info")
                        .executes(context -> {
                            // getPlayerOrException throws a CommandSyntaxException for sources
                            // that are not a player, so the lines below can assume a ServerPlayer.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            LevelData data = LevelCapability.of(player);

                            // Champion levels are shown next to the base level.
                            long nextCost = RuneBank.nextCost(data);
                            // The champion part is added only when the champion level is positive.
                            // For example, level 40 with 3 champion levels prints "Lv 40 (+3
                            // champion)", while 0 champion levels prints just "Lv 40".
                            String level = data.getChampionLevel() > 0
                                    ? String.format("Lv %d (+%d champion)", data.getLevel(), data.getChampionLevel())
                                    : "Lv " + data.getLevel();
                            // A positive cost is shown with thousands separators, so 12500 becomes
                            // "12,500". It is labelled "champion level" when the base level is at
                            // the cap. A cost of zero or less prints "at the cap" instead.
                            String next = nextCost > 0
                                    ? String.format("%,d for the next %s", nextCost,
                                    RuneCurve.isAtCap(data.getLevel()) ? "champion level" : "level")
                                    : "at the cap";

                            String line = String.format("%s  |  runes %,d  |  %s  |  unspent stat points %d",
                                    level, data.getRunes(), next, data.getStatPoints());
                            // Passing false keeps this personal readout from being broadcast to
                            // other operators. The admin subcommands below pass true.
                            context.getSource().sendSuccess(() -> Component.literal(line), false);
                            return 1;
                        }))

                .then(Commands.literal("moblevel")
                        .executes(context -> mobLevel(context.getSource())))

                .then(Commands.literal("levelup")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> levelUp(context.getSource(), 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 199))
                                .executes(context -> levelUp(context.getSource(), IntegerArgumentType.getInteger(context, "count")))))

                .then(Commands.literal("stats")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            LevelData data = LevelCapability.of(player);

                            StringBuilder line = new StringBuilder();
                            // Each stat in Stat.VALUES order adds its short name, its owned value
                            // and two spaces.
                            for (Stat stat : Stat.VALUES) {
                                int owned = Stats.owned(player, stat);
                                int effective = Stats.effective(player, stat);
                                line.append(stat.shortName()).append(' ').append(owned);
                                // Show the effective value when it differs from the owned one.
                                if (effective != owned) {
                                    // If a stat is owned at 10 but effective at 14, the entry
                                    // reads "10(14)".
                                    line.append('(').append(effective).append(')');
                                }
                                line.append("  ");
                            }
                            // trim drops the two trailing spaces left by the last stat. The second
                            // line adds unspent points and the current respec price.
                            String out = line.toString().trim() + "\n" + data.getStatPoints()
                                    + " unspent  |  respec costs " + String.format("%,d", Stats.respecCost(player))
                                    + " runes";
                            context.getSource().sendSuccess(() -> Component.literal(out), false);
                            return 1;
                        }))

                .then(Commands.literal("stat")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("stat", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Every stat id is offered for tab completion. The typed word
                                    // is still resolved by Stat.byId in allocate, so an unknown id
                                    // reaches the "No such stat" message there.
                                    for (Stat stat : Stat.VALUES) {
                                        builder.suggest(stat.id());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> allocate(context.getSource(),
                                        StringArgumentType.getString(context, "stat"), 1))
                                .then(Commands.argument("points", IntegerArgumentType.integer(1, 1000))
                                        .executes(context -> allocate(context.getSource(),
                                                StringArgumentType.getString(context, "stat"),
                                                IntegerArgumentType.getInteger(context, "points"))))))

                .then(Commands.literal("respec")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // The cost is read before respec runs, so both messages report the
                            // price as it stood before the respec changed the player's state.
                            long cost = Stats.respecCost(player);
                            int returned = Stats.respec(player);
                            // The handler treats a negative result as too few runes, zero as
                            // nothing to refund, and a positive value as the number of points
                            // returned.
                            if (returned < 0) {
                                context.getSource().sendFailure(Component.literal(
                                        String.format("A respec costs %,d runes; you hold %,d.",
                                                cost, LevelCapability.of(player).getRunes())));
                                return 0;
                            }
                            if (returned == 0) {
                                context.getSource().sendFailure(Component.literal(
                                        "Nothing allocated — no charge made."));
                                return 0;
                            }
                            context.getSource().sendSuccess(() -> Component.literal(
                                    String.format("Respecced: %d points returned for %,d runes.", returned, cost)), false);
                            // The number of returned points becomes the command result, so
                            // execute-store chains can capture it.
                            return returned;
                        }))

                // Lowers gear that is above the player's level.
                .then(Commands.literal("regear")
                        .executes(context -> regear(context.getSource(), false))
                        .then(Commands.literal("all")
                                .executes(context -> regear(context.getSource(), true))))

                .then(Commands.literal("setlevel")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 1000))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // The level is read back from LevelData after the call, so the
                                    // message shows what was stored rather than echoing the
                                    // argument.
                                    RuneBank.setLevel(player, IntegerArgumentType.getInteger(context, "level"));
                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Level set to " + LevelCapability.of(player).getLevel()),
                                            true);
                                    return 1;
                                })))

                .then(Commands.literal("runes")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // The amount argument has no bounds, so negative values are
                                    // accepted and passed straight to deposit.
                                    RuneBank.deposit(player, IntegerArgumentType.getInteger(context, "amount"));
                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Bank now " + LevelCapability.of(player).getRunes()),
                                            true);
                                    return 1;
                                }))));
    }

    /** Buys up to {@code count} levels with banked runes. */
    private static int levelUp(CommandSourceStack source, int count) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        // buyLevels reports how many of the requested levels were actually bought. Only a result
        // of 0 leads to the diagnosis below.
        int bought = RuneBank.buyLevels(player, count);
        if (bought == 0) {
            LevelData data = LevelCapability.of(player);
            // At the cap, champion levels are bought automatically; otherwise runes are short.
            if (RuneCurve.isAtCap(data.getLevel())) {
                source.sendFailure(Component.literal(String.format(
                        "At the level cap (%d) — champion levels are bought automatically, %,d each.",
                        RuneCurve.maxLevel(), RuneBank.nextCost(data))));
                return 0;
            }
            // This is the cost of the single next level. At level 9, for example, it is
            // costToReach(10), shown next to the banked runes.
            long cost = RuneCurve.costToReach(data.getLevel() + 1);
            source.sendFailure(Component.literal(String.format(
                    "Not enough runes: next level costs %,d, you hold %,d.", cost, data.getRunes())));
            return 0;
        }

        // bought is effectively final, so the message lambda can capture it directly.
        source.sendSuccess(() -> Component.literal("Bought " + bought + " level(s), now Lv "
                + LevelCapability.of(player).getLevel()), false);
        return bought;
    }

    /**
     * Explains how the mob level at the player's position is made up, and the level of the mob
     * the player is looking at, if any.
     */
    private static int mobLevel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        // The breakdown carries each added component, their sum as raw, and the final level.
        MobLevel.Breakdown here = MobLevel.explain(player.level(), player.blockPosition());
        StringBuilder line = new StringBuilder();
        line.append(String.format("Here: base %d + distance %d + dimension %d + biome %d + structure %d",
                here.base(), here.distance(), here.dimension(), here.biome(), here.structure()));
        // The world-age term is printed only when it adds something, which keeps the usual line
        // shorter.
        if (here.worldAge() > 0) {
            line.append(" + world age ").append(here.worldAge());
        }
        line.append(String.format(" = %d", here.raw()));
        // When the final level differs from the sum, both are shown. For example, a raw 130 with
        // level 100 prints "= 130 -> 100 (capped)".
        if (here.raw() != here.level()) {
            line.append(String.format(" -> %d (capped)", here.level()));
        }

        // If the player is looking at something, explain that thing too.
        HitResult ray = player.pick(24.0, 0.0f, false);
        LivingEntity looked = null;
        // The ray from player.pick ends at the first block hit or 24 blocks out. A mob matches
        // only if the eye-to-hit segment crosses its box grown by 0.5, so mobs behind walls are
        // skipped. The player and other players are excluded. Because the loop breaks on the first
        // match, the order of getEntities decides which mob is picked when several lie on the
        // line.
        for (Entity entity : player.level().getEntities(player, player.getBoundingBox().inflate(24.0))) {
            if (entity instanceof LivingEntity living && !(living instanceof Player)
                    && living.getBoundingBox().inflate(0.5).clip(player.getEyePosition(), ray.getLocation()).isPresent()) {
                looked = living;
                break;
            }
        }
        if (looked != null) {
            int stored = MobLevel.levelOf(looked);
            // A stored UNASSIGNED value is printed as "blacklisted" instead of as a number. %n
            // starts the mob's own line.
            line.append(String.format("%n%s: Lv %s", looked.getName().getString(),
                    stored == MobLevel.UNASSIGNED ? "— (blacklisted)" : stored));
            // The mob's own floor is shown only when it is positive.
            int floor = MobTables.entityMinimum(looked);
            if (floor > 0) {
                line.append(String.format("  (its own floor: %d)", floor));
            }
        }

        String out = line.toString();
        source.sendSuccess(() -> Component.literal(out), false);
        // The command returns the level at the player's position, not anything about the looked-at
        // mob.
        return here.level();
    }

    /**
     * Lowers the stamped level of gear above the player's level to the entry level it would get
     * at the player's checkpoint, for the held item or the whole inventory.
     */
    private static int regear(CommandSourceStack source, boolean wholeInventory) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int level = LevelCapability.of(player).getLevel();
        // The checkpoint is passed to entryLevelFor, so lowered gear gets the entry level it would
        // have if found at the player's checkpoint.
        int checkpoint = PlayerLevels.checkpointOf(player);

        List<ItemStack> candidates = new ArrayList<>();
        if (wholeInventory) {
            // These lists are the inventory's own stacks. addAll copies references, so setLevel
            // below edits the items the player holds. Without "all", only the main-hand stack is
            // checked.
            candidates.addAll(player.getInventory().items);
            candidates.addAll(player.getInventory().armor);
            candidates.addAll(player.getInventory().offhand);
        } else {
            candidates.add(player.getMainHandItem());
        }

        int changed = 0;
        for (ItemStack stack : candidates) {
            // Empty slots and items that cannot carry a level are skipped.
            if (stack.isEmpty() || !GearLevel.isLevelable(stack)) {
                continue;
            }
            int stamped = GearLevel.rawLevel(stack);
            // Gear with no stamped level, or stamped at or below the player's level, is left
            // alone.
            if (stamped == GearLevel.UNASSIGNED || stamped <= level) {
                continue;
            }
            // Only lower the piece if its entry level is actually below what it carries now.
            int entry = GearLevel.entryLevelFor(stack, checkpoint);
            // This check means the command only ever lowers a level and never raises one. For
            // example, with player level 30, stamped 50 and entry 35, the piece drops to 35, which
            // is still above the player. If the entry were 50 or more, the piece would be skipped.
            if (entry >= stamped) {
                continue;
            }
            GearLevel.setLevel(stack, entry);
            changed++;
        }

        // changed is not effectively final, so its value is copied into total for the message
        // lambdas.
        int total = changed;
        if (total == 0) {
            source.sendSuccess(() -> Component.literal(
                    wholeInventory ? "Nothing in your inventory is above your level."
                            : "That is not above your level (or holds no level at all)."), false);
        } else {
            source.sendSuccess(() -> Component.literal(
                    "Re-levelled " + total + " piece(s) down to where they would be found today."), false);
        }
        return total;
    }

    /**
     * Resolves the stat id, asks Stats.allocate to spend up to the requested points on that stat,
     * and returns the number actually spent, which is 0 on any failure.
     */
    private static int allocate(CommandSourceStack source, String statId, int requested) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // An id that matches no stat yields null, and the command fails with the id echoed back.
        Stat stat = Stat.byId(statId);
        if (stat == null) {
            source.sendFailure(Component.literal("No such stat: " + statId));
            return 0;
        }

        int spent = Stats.allocate(player, stat, requested);
        // When nothing was spent, the reason given is no unspent points if the pool is zero or
        // less. Otherwise the stat is reported as already at Stats.max().
        if (spent == 0) {
            LevelData data = LevelCapability.of(player);
            String why = data.getStatPoints() <= 0
                    ? "you have no unspent points"
                    : stat.displayName() + " is already at its cap of " + Stats.max();
            source.sendFailure(Component.literal("Nothing allocated — " + why + "."));
            return 0;
        }

        // The owned value is read after allocation, so the message shows the new total beside the
        // points spent and the points left.
        int now = Stats.owned(player, stat);
        source.sendSuccess(() -> Component.literal(String.format(
                "%s +%d, now %d. %d points left.",
                stat.displayName(), spent, now, LevelCapability.of(player).getStatPoints())), false);
        return spent;
    }
}
