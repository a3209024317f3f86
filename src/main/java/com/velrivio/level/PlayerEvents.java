package com.velrivio.level;

import com.velrivio.bloodstain.Bloodstains;
import com.velrivio.config.BKConfig;
import com.velrivio.gear.GearEvents;
import com.velrivio.net.BKNetwork;
import com.velrivio.stat.StatEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Lifecycle wiring for the level data.
 *
 * Level data is copied onto the replacement player on clone and synced on
 * login, respawn and dimension change. Once per second the server refreshes
 * stat effects and derived stats, syncs the client and applies the over-level
 * penalty. On death a share of the runes is lost, and vanilla's death XP drop
 * is cancelled for players.
 */
@EventBusSubscriber(modid = "bk_levels")
public final class PlayerEvents {

    /**
     * Static event handlers only.
     */
    private PlayerEvents() {
    }

    /**
     * Twice the one-second refresh, so the effect doesn't lapse between re-applications and ends
     * about two seconds after the last one.
     */
    private static final int PENALTY_DURATION = 40;
    private static final int PENALTY_REFRESH_INTERVAL = 20;

    /** Copies the level data and health onto the replacement player. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        LevelData oldData = LevelCapability.of(original);
        LevelData newData = LevelCapability.of(event.getEntity());
        newData.copyFrom(oldData);
        PlayerHealthLifecycle.afterClone(original, event.getEntity(), event.isWasDeath());
    }

    /** On login the saved health is restored as well. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncAfterJoin(player, true);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncAfterJoin(player, false);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncAfterJoin(player, false);
    }

    private static void syncAfterJoin(ServerPlayer player, boolean restoreSavedHealth) {
        LevelData data = LevelCapability.of(player);
        // Adopt the vanilla level once, capped at the curve's maximum.
        if (!data.hasAdoptedVanillaLevel()) {
            // For example, vanilla level 30 against stored level 1 gives level 30 and 29 new stat
            // points.
            int adopted = Math.min(player.experienceLevel, RuneCurve.maxLevel());
            if (adopted > data.getLevel()) {
                // The gained levels become unspent stat points.
                data.addStatPoints(adopted - data.getLevel());
                data.setLevel(adopted);
            }
            // Marked even when nothing was adopted, so a later vanilla level is never adopted.
            data.markVanillaLevelAdopted();
        }
        StatEffects.refresh(player);
        // Runs after the stat-effect refresh, so its max-health cap uses the max health in force
        // afterwards.
        if (restoreSavedHealth) PlayerHealthLifecycle.restoreLoadedHealth(player);
        refreshDerived(player, data);
        RuneBank.mirror(player, data);
        BKNetwork.syncTo(player);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        LevelData data = LevelCapability.of(player);
        // Checked every tick; the remaining work runs once per 20 ticks.
        if (player.experienceLevel != data.getLevel()) RuneBank.mirror(player, data);
        if (player.tickCount % PENALTY_REFRESH_INTERVAL != 0) return;

        Bloodstains.rememberSafe(player);
        StatEffects.refresh(player);
        GearEvents.stampInventory(player);
        if (refreshDerived(player, data) || player.tickCount % PENALTY_REFRESH_INTERVAL == 0) {
            BKNetwork.syncTo(player);
        }
        applyOverLevelPenalty(player, data);
    }

    /** Recomputes offence, defence and the over-levelled flag; true if any changed. */
    private static boolean refreshDerived(ServerPlayer player, LevelData data) {
        return data.setDerived(
                PlayerLevels.computeOffence(player, true),
                PlayerLevels.computeDefence(player, true),
                PlayerLevels.isOverLevelled(player));
    }

    /**
     * Short effects re-applied every second while over-levelled, so they lapse
     * soon after the player is no longer over-levelled. A negative amplifier
     * disables an effect.
     */
    private static void applyOverLevelPenalty(ServerPlayer player, LevelData data) {
        // Nothing is re-applied here, so effects already given lapse within 40 ticks.
        if (!data.isOverLevelled()) return;
        int slow = BKConfig.COMMON.overLevelSlowness.get();
        if (slow >= 0) {
            player.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, PENALTY_DURATION, slow, false, true, true));
        }
        int weak = BKConfig.COMMON.overLevelWeakness.get();
        if (weak >= 0) {
            player.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS, PENALTY_DURATION, weak, false, true, true));
        }
    }

    /**
     * Lowest priority and no receiveCanceled, so runes are lost only when no earlier listener
     * cancelled the death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        LevelData data = LevelCapability.of(player);
        long before = data.getRunes();
        // For example, 1000 runes at a 0.25 fraction loses 250.
        long lost = Math.round(before * BKConfig.COMMON.deathLossFraction.get());

        if (BKConfig.COMMON.bloodstains.get()) {
            // The previous bloodstain is lost before a new one is dropped.
            Bloodstains.losePrevious(player);
            if (!Bloodstains.drop(player, lost)) return; // drop failed: keep the runes
        }
        if (lost <= 0) return;

        // addRunes floors the result at 0.
        data.addRunes(-lost);
        RuneBank.mirror(player, data);
        BKNetwork.syncTo(player);

        // An orb drops only when bloodstains are off.
        if (!BKConfig.COMMON.bloodstains.get() && BKConfig.COMMON.deathDropsOrb.get()
                && player.level() instanceof ServerLevel serverLevel) {
            ExperienceOrb.award(serverLevel, player.position(), orbValueFor(lost));
        }
    }

    /** Lost runes -> orb value, undoing the rune gain multiplier. */
    private static int orbValueFor(long lost) {
        double multiplier = BKConfig.COMMON.runeGainMultiplier.get();
        // For example, 300 lost at a 1.5 multiplier gives a 200 orb. A multiplier of 0 or less
        // leaves the value unchanged.
        long orb = multiplier > 0 ? Math.round(lost / multiplier) : lost;
        // Clamped into the int range that ExperienceOrb.award takes.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, orb));
    }

    @SubscribeEvent
    public static void cancelVanillaDeathXp(LivingExperienceDropEvent event) {
        // Cancelled for every player; rune loss takes the place of vanilla death XP.
        if (event.getEntity() instanceof Player) {
            event.setCanceled(true);
        }
    }
}
