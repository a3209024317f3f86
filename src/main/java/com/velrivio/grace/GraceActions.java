package com.velrivio.grace;

import com.velrivio.VelriVio;
import com.velrivio.compat.WaystonesCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.flask.FlaskCharges;
import com.velrivio.flask.Flasks;
import com.velrivio.gear.GearLevel;
import com.velrivio.gear.UpgradeCosts;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.level.PlayerLevels;
import com.velrivio.level.RuneBank;
import com.velrivio.net.BKNetwork;
import com.velrivio.net.OpenGracePacket;
import com.velrivio.registry.ModBlocks;
import com.velrivio.registry.ModEntities;
import com.velrivio.registry.ModItems;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GraceActions {
    private GraceActions() {}

    public static boolean isAtGrace(ServerPlayer player, BlockPos pos) {
        double range = BKConfig.COMMON.graceInteractRange.get();
        // Distance is taken to the block centre and compared squared, so no square root is needed.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > range * range) return false;
        return player.level().getBlockState(pos).is(ModBlocks.SITE_OF_GRACE.get());
    }

    public static void openGrace(ServerPlayer player, BlockPos gracePos) {
        if (!isAtGrace(player, gracePos)) return;
        BonfireEncounters.remember(player, gracePos);
        BKNetwork.syncTo(player);
        PacketDistributor.sendToPlayer(player, new OpenGracePacket(gracePos));
    }

    public static void levelUp(ServerPlayer player, BlockPos gracePos, int levels) {
        if (!isAtGrace(player, gracePos)) return;
        // The count is clamped to 1..100. Zero or negative requests still buy one level.
        int gained = RuneBank.buyLevels(player, Math.max(1, Math.min(levels, 100)));
        if (gained > 0) {
            player.level().playSound(null, gracePos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 1f);
        }
    }

    public static void allocate(ServerPlayer player, BlockPos gracePos, int statOrdinal, int times) {
        if (!isAtGrace(player, gracePos)) return;
        // Rejects an ordinal outside the Stat table before it is used as an index.
        if (statOrdinal < 0 || statOrdinal >= Stat.VALUES.length) return;
        // Clamps to 1..99, the same way levelUp clamps.
        Stats.allocate(player, Stat.VALUES[statOrdinal], Math.max(1, Math.min(times, 99)));
    }

    public static void respec(ServerPlayer player, BlockPos gracePos) {
        if (!isAtGrace(player, gracePos)) return;
        int refunded = Stats.respec(player);
        if (refunded > 0) {
            player.displayClientMessage(Component.translatable("message.bk_levels.respec_done", refunded)
                    .withStyle(ChatFormatting.AQUA), false);
        } else if (refunded < 0) {
            player.displayClientMessage(Component.translatable("message.bk_levels.respec_poor",
                            Stats.respecCost(player))
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /** Rests at the grace: sets spawn, then optionally heals, refills flasks, repairs gear and sleeps. */
    public static void rest(ServerPlayer player, BlockPos gracePos) {
        if (!isAtGrace(player, gracePos)) return;
        // The encounter check runs before the spawn is set, so a refused rest changes nothing.
        if (!BonfireEncounters.rest(player, gracePos)) {
            player.displayClientMessage(Component.translatable("message.bk_levels.encounter_busy"), true);
            return;
        }
        // Vanilla bed semantics: respawn point is ON TOP of the grace block.
        player.setRespawnPosition(player.level().dimension(), gracePos.above(), player.getYRot(), true, false);
        LevelCapability.of(player).setLastRestedGrace(
                GlobalPos.of(player.level().dimension(), gracePos.immutable()));
        if (BKConfig.COMMON.graceRestHeals.get()) {
            player.setHealth(player.getMaxHealth());
            player.clearFire();
            // Iterates over a copy because removeEffect changes the live effect map.
            for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
                if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                    player.removeEffect(effect.getEffect());
                }
            }
            // Saturation is raised to at least 5 and never lowered.
            player.getFoodData().setSaturation(Math.max(5f, player.getFoodData().getSaturationLevel()));
        }
        if (Flasks.enabled() && BKConfig.COMMON.flaskRefillAtBonfire.get()) {
            FlaskCharges.refill(player);
        }
        // Repair everything the player carries.
        if (BKConfig.COMMON.graceRestRepairs.get()) {
            for (ItemStack stack : player.getInventory().items) repair(stack);
            for (ItemStack stack : player.getInventory().armor) repair(stack);
            for (ItemStack stack : player.getInventory().offhand) repair(stack);
        }
        // Resting counts as sleeping: reset the rest timer, skip the night and clear the weather.
        if (BKConfig.COMMON.graceRestSleeps.get()
                && player.level() instanceof ServerLevel serverLevel) {
            player.resetStat(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.TIME_SINCE_REST));
            if (serverLevel.isNight() || serverLevel.isThundering()) {
                // Rounds forward to the next multiple of 24000 ticks, the start of the next day. A
                // day time of 30000 becomes 54000, then 54000 - 6000 = 48000.
                long dayTime = serverLevel.getDayTime() + 24000L;
                serverLevel.setDayTime(dayTime - dayTime % 24000L);
            }
            // Runs after the time skip and uses the weather state as it stands at that point.
            if (serverLevel.isRaining() || serverLevel.isThundering()) {
                serverLevel.setWeatherParameters(12000, 0, false, false);
            }
        }
        player.level().playSound(null, gracePos, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN,
                SoundSource.BLOCKS, 0.9f, 1.2f);
        player.displayClientMessage(
                Component.translatable("message.bk_levels.grace_rested").withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Passes time at the grace until the given time of day: 0 morning, 6000 noon, 13000 night.
     * The world's clock is shared, so it moves for everyone, and it only ever moves forward.
     */
    public static void passTime(ServerPlayer player, BlockPos gracePos, int timeOfDay) {
        if (!isAtGrace(player, gracePos)) return;
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // Wraps the request into one day, so a negative or oversized value still names a time.
        long target = Math.floorMod(timeOfDay, 24000);
        long dayTime = serverLevel.getDayTime();
        // The same day's target, or the next day's when it has been reached already. With a day
        // time of 30000 (noon of the second day), night gives 37000 and morning 48000.
        long next = dayTime - dayTime % 24000L + target;
        if (next <= dayTime) next += 24000L;
        serverLevel.setDayTime(next);
    }

    /**
     * Sit at the grace: seats the player on a seat entity spawned at their
     * position, facing the grace.
     */
    public static void sit(ServerPlayer player, BlockPos gracePos) {
        // There is no range check here, unlike the other grace actions. Sitting needs only the
        // config flag and a server level.
        if (!BKConfig.COMMON.graceRestSits.get()) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Prevents stacking a new seat under a player who is already seated.
        if (player.getVehicle() instanceof GraceSeatEntity) return; // already seated
        GraceSeatEntity seat = new GraceSeatEntity(ModEntities.GRACE_SEAT.get(), level);
        seat.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(seat);
        player.startRiding(seat, true);
        // Look at the fire while you sit.
        player.lookAt(EntityAnchorArgument.Anchor.EYES,
                new Vec3(gracePos.getX() + 0.5, gracePos.getY() + 0.8, gracePos.getZ() + 0.5));
    }

    /** Stands the player back up if they are seated at a grace. */
    public static void stand(ServerPlayer player) {
        if (player.getVehicle() instanceof GraceSeatEntity) {
            player.stopRiding();
        }
    }

    /**
     * Upgrades the held gear piece one step, paying upgrade stones and, if
     * configured, the flat fee.
     */
    public static void upgrade(ServerPlayer player, BlockPos gracePos) {
        if (!isAtGrace(player, gracePos)) return;
        upgradeCore(player, gracePos, player.getMainHandItem());
    }

    /** Opens the smithing menu bound to this grace. */
    public static void openSmithing(ServerPlayer player, BlockPos gracePos) {
        if (!isAtGrace(player, gracePos)) return;
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new SmithMenu(id, inv, gracePos),
                Component.translatable("screen.bk_levels.smith")),
                buf -> buf.writeBlockPos(gracePos));
    }

    /** The upgrade itself, applied to the given stack. */
    static void upgradeCore(ServerPlayer player, BlockPos gracePos, ItemStack stack) {
        if (stack.isEmpty() || !GearLevel.isLevelable(stack)) {
            fail(player, "message.bk_levels.upgrade_not_gear");
            return;
        }

        int gearStep = BKConfig.COMMON.gearLevelStep.get();
        int checkpoint = PlayerLevels.checkpointOf(player);

        // Next level. A tagged piece keeps its own ladder; an untagged one
        // joins at the table.
        int raw = GearLevel.rawLevel(stack);
        // A raw level of -1 marks a piece with no level yet. Its starting level comes from the
        // player's checkpoint.
        int current = raw == GearLevel.UNASSIGNED ? GearLevel.entryLevelFor(stack, checkpoint) : raw;
        int next = current + gearStep;

        if (next > BKConfig.COMMON.maxGearLevel.get()) {
            fail(player, "message.bk_levels.upgrade_at_cap");
            return;
        }
        // Gear may not be upgraded past the player's checkpoint.
        if (next > checkpoint) {
            player.displayClientMessage(Component.translatable(
                    "message.bk_levels.upgrade_over_checkpoint", checkpoint)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        boolean armor = GearLevel.isArmor(stack);
        UpgradeCosts.Price price = UpgradeCosts.forTarget(next, armor);
        // A null price stops the upgrade with no message and nothing paid.
        if (price == null) {
            return;
        }

        // The fee is checked before the stones are paid but charged only after they are. A failed
        // stone payment therefore never takes the fee.
        long fee = BKConfig.COMMON.flatCostAnvil.get() ? RuneBank.flatCost() : 0L;
        if (fee > 0 && !RuneBank.canAfford(player, fee)) {
            player.displayClientMessage(
                    Component.translatable("message.bk_levels.upgrade_fee_poor", fee).withStyle(ChatFormatting.RED), true);
            return;
        }
        long needed = UpgradeCosts.tierOneValue(price.tier(), price.count());
        if (!payStones(player, price.tier(), needed)) {
            player.displayClientMessage(
                    Component.translatable("message.bk_levels.upgrade_poor",
                            price.count(), Component.translatable("item.bk_levels.upgrade_stone_" + price.tier()))
                            .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Charging comes after payStones succeeds, so a player short on stones keeps their runes.
        if (fee > 0) {
            RuneBank.charge(player, fee);
        }

        GearLevel.setLevel(stack, next);
        // The invested total is what salvage later refunds, so it records the tier-one value paid,
        // not the stone count.
        GearLevel.addInvested(stack, needed);

        player.level().playSound(null, gracePos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.7f, 1.1f);
        player.displayClientMessage(
                Component.translatable("message.bk_levels.upgrade_done", stack.getHoverName(), next)
                        .withStyle(ChatFormatting.GOLD), true);
    }

    /** Melts the held gear piece down to upgrade stones paid out for what was invested in it. */
    public static void salvage(ServerPlayer player, BlockPos gracePos) {
        if (!isAtGrace(player, gracePos)) return;
        salvageCore(player, gracePos, player.getMainHandItem());
    }

    /** The salvage itself, applied to the given stack. */
    static void salvageCore(ServerPlayer player, BlockPos gracePos, ItemStack stack) {
        if (stack.isEmpty() || !GearLevel.isLevelable(stack)) {
            fail(player, "message.bk_levels.upgrade_not_gear");
            return;
        }
        long invested = GearLevel.invested(stack);
        if (invested <= 0) {
            fail(player, "message.bk_levels.salvage_empty");
            return;
        }
        List<ItemStack> refund = UpgradeCosts.payOut(invested);
        // The stack shrinks before the payout, so the refund is granted once per piece.
        stack.shrink(1);
        for (ItemStack payout : refund) {
            // Stones that do not fit in the inventory are dropped at the player rather than lost.
            if (!player.getInventory().add(payout)) {
                player.drop(payout, false);
            }
        }
        player.level().playSound(null, gracePos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.8f, 0.9f);
        player.displayClientMessage(Component.translatable("message.bk_levels.salvage_done", invested)
                .withStyle(ChatFormatting.GOLD), true);
    }

    /** Takes {@code value} worth of stones from the inventory, mixing tiers if needed. */
    private static boolean payStones(ServerPlayer player, int maxTier, long value) {
        Inventory inv = player.getInventory();
        long available = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            int tier = ModItems.tierOf(s.getItem());
            if (tier > 0 && tier <= maxTier) available += UpgradeCosts.tierOneValue(tier, s.getCount());
        }
        // The first pass only counts, so an inventory that cannot cover the price loses nothing.
        if (available < value) return false;

        long remaining = value;
        // Pays from the highest allowed tier down. A stone is only taken when its whole tier-one
        // value fits in what is left, so no stone is ever overpaid.
        for (int tier = maxTier; tier >= 1 && remaining > 0; tier--) {
            long unit = UpgradeCosts.tierOneValue(tier, 1);
            for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
                ItemStack s = inv.getItem(i);
                if (ModItems.tierOf(s.getItem()) != tier) continue;
                // Integer division drops the fraction. With 5 tier-one value left and a unit of 3,
                // one stone is used and 2 carries to lower tiers.
                int used = (int) Math.min(s.getCount(), remaining / unit);
                if (used > 0) {
                    s.shrink(used);
                    remaining -= used * unit;
                }
            }
        }
        // Each tier is worth a whole number of the tier below and the price is a whole number of
        // maxTier stones, so once the total counted above covers the price nothing is left here.
        return remaining <= 0;
    }

    private static void fail(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    /** Restores a damaged stack to full. */
    private static void repair(ItemStack stack) {
        if (!stack.isEmpty() && stack.isDamaged()) stack.setDamageValue(0);
    }

    /**
     * The confirm button: applies the stat raises tallied on the screen, one
     * point at a time, buying a level whenever no point is left. The first
     * step that cannot be paid or allocated ends that stat's raises.
     */
    public static void confirm(ServerPlayer player, BlockPos gracePos, int autoBuyLevels, int[] statRaises) {
        if (!isAtGrace(player, gracePos)) return;

        boolean raised = false;
        if (statRaises != null) {
            int limit = Math.min(statRaises.length, Stat.VALUES.length);
            for (int i = 0; i < limit; i++) {
                // Negative entries give zero raises. Each stat is capped at 99 per confirm.
                int want = Math.min(statRaises[i], 99);
                for (int n = 0; n < want; n++) {
                    // A free point, or else a level bought to provide one.
                    if (LevelCapability.of(player).getStatPoints() <= 0
                            && RuneBank.buyLevels(player, 1) <= 0) {
                        break;
                    }
                    if (Stats.allocate(player, Stat.VALUES[i], 1) <= 0) {
                        break;
                    }
                    raised = true;
                }
            }
        }
        if (raised) {
            player.level().playSound(null, gracePos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.BLOCKS, 1f, 0.9f);
        }
    }

    /**
     * Opens one of your stash pages. The page lives on your player data. The
     * container pins the menu to THIS grace: walk off and it closes.
     */
    public static void openStash(ServerPlayer player, BlockPos gracePos, int page) {
        if (!isAtGrace(player, gracePos)) return;
        int pages = BKConfig.COMMON.stashPages.get();
        // Clamps the page to 0..pages-1. If pages is 0 or less, this resolves to page 0.
        int safe = Math.max(0, Math.min(page, pages - 1));
        LevelData data = LevelCapability.of(player);
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> ChestMenu.sixRows(id, inv,
                        new GraceBoundContainer(data.getStashPage(safe), gracePos)),
                Component.translatable("container.bk_levels.stash_page", safe + 1, pages)));
    }

    /** A {@link Container} that stays valid only while the player is at its grace. */
    private record GraceBoundContainer(Container back, BlockPos gracePos) implements Container {
        @Override public int getContainerSize() { return back.getContainerSize(); }
        @Override public boolean isEmpty() { return back.isEmpty(); }
        @Override public ItemStack getItem(int slot) { return back.getItem(slot); }
        @Override public ItemStack removeItem(int slot, int amount) { return back.removeItem(slot, amount); }
        @Override public ItemStack removeItemNoUpdate(int slot) { return back.removeItemNoUpdate(slot); }
        @Override public void setItem(int slot, ItemStack stack) { back.setItem(slot, stack); }
        @Override public void setChanged() { back.setChanged(); }
        @Override public void clearContent() { back.clearContent(); }
        /**
         * The menu closes itself once the player leaves range or the grace block is gone.
         */
        @Override public boolean stillValid(Player player) {
            return player instanceof ServerPlayer sp && isAtGrace(sp, gracePos);
        }
    }

    /**
     * Fast travel to another grace you have discovered. The destination must
     * be discovered, its level must exist, and the grace block must still be
     * there (we never teleport someone to where a grace used to be).
     */
    public static void teleportToGrace(ServerPlayer player, BlockPos source,
                                       GlobalPos target) {
        if (!isAtGrace(player, source)) return;
        LevelData data = LevelCapability.of(player);
        // Only a grace in the player's own discovered list can be a destination.
        if (!data.getDiscoveredGraces().contains(target)) return; // not yours
        ServerLevel level = player.server.getLevel(target.dimension());
        if (level == null) return;
        // A grace whose block is gone is removed from the list and the client is resynced.
        if (!level.getBlockState(target.pos()).is(ModBlocks.SITE_OF_GRACE.get())) {
            data.forgetGrace(target);
            BKNetwork.syncTo(player);
            player.displayClientMessage(Component.translatable("message.bk_levels.grace_lost")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        arrive(player, level, target.pos());
    }

    /** Fast travel from the grace to a waystone, handed off to the Waystones compat. */
    public static void travelToWaystone(ServerPlayer player, BlockPos source,
                                        UUID waystone) {
        if (!isAtGrace(player, source)) return;
        if (!BKConfig.COMMON.waystonesFromBonfire.get()) return;
        // Sitting at the bonfire should not carry into the journey.
        player.stopRiding();
        if (!WaystonesCompat.teleportTo(player, waystone)) {
            player.displayClientMessage(Component.translatable("message.bk_levels.waystone_lost")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * The return leg: from a waystone you are standing at, travel to a grace
     * you have discovered. The player must be within range of the waystone,
     * the grace must be one of theirs, and the block must still stand.
     */
    public static void travelFromWaystone(ServerPlayer player, UUID waystone,
                                          GlobalPos target) {
        if (!BKConfig.COMMON.waystonesToBonfire.get()) return;
        // Standing at the waystone replaces the grace range check used for travel that starts at a
        // grace.
        if (!WaystonesCompat.isStandingAt(player, waystone,
                BKConfig.COMMON.waystonesRange.get())) {
            return; // not your stone, or not at it
        }
        LevelData data = LevelCapability.of(player);
        if (!data.getDiscoveredGraces().contains(target)) return; // not yours
        ServerLevel level = player.server.getLevel(target.dimension());
        if (level == null) return;
        if (!level.getBlockState(target.pos()).is(ModBlocks.SITE_OF_GRACE.get())) {
            data.forgetGrace(target);
            BKNetwork.syncTo(player);
            player.displayClientMessage(Component.translatable("message.bk_levels.grace_lost")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Closes the waystone screen before moving the player.
        player.closeContainer();
        arrive(player, level, target.pos());
    }

    /** Travels to the player's respawn point. */
    public static void teleportToRespawn(ServerPlayer player, BlockPos source) {
        if (!isAtGrace(player, source)) return;
        BlockPos home = player.getRespawnPosition();
        ResourceKey<Level> dim = player.getRespawnDimension();
        // Only the position is checked for null. A missing dimension yields a null level below,
        // which also returns.
        if (home == null) {
            player.displayClientMessage(Component.translatable("message.bk_levels.no_respawn")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ServerLevel level = player.server.getLevel(dim);
        if (level == null) return;
        arrive(player, level, home);
    }

    /** The actual move, shared by all travel. */
    public static void arrive(ServerPlayer player, ServerLevel level,
                              BlockPos pos) {
        // Dismounts first so the seat entity is not carried along or left holding the player.
        player.stopRiding();
        // One sound plays where the player leaves and another where they arrive.
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8f, 1.1f);
        // The player is placed 0.1 above the block's base, at its horizontal centre.
        player.teleportTo(level, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8f, 1.1f);
        VelriVio.LOGGER.debug("{} travelled by grace to {} {}",
                player.getGameProfile().getName(), level.dimension().location(), pos.toShortString());
    }
}
