/*
 * Connects the flask parts to server-side game events. On each player tick, any hotbar swap is
 * undone once the drink has ended, and then, if flasks are enabled, charge recharge and any
 * pending heal are advanced. Login and respawn give the player a flask when the option is on and
 * none is held, then sync charges. Clone either refills charges after a death or copies them from
 * the old entity, and then clears pending heals. Death, drink finish and drink stop restore the
 * slot that FlaskSwap changed. Drops and wake-up apply the soulbound and sleep-refill options.
 */
package com.velrivio.flask;

import com.velrivio.config.BKConfig;
import com.velrivio.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "bk_levels")
public final class FlaskEvents {
    private FlaskEvents() {}

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        // Restore runs before the enabled check, so a swap made while flasks were enabled is still
        // undone after they are switched off.
        FlaskSwap.tickRestore(event.getEntity());
        if (!Flasks.enabled()) return;
        FlaskCharges.tick(event.getEntity());
        FlaskHeal.tick(event.getEntity());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A swap saved before logout is undone on login, whether or not flasks are currently
        // enabled.
        FlaskSwap.restore(player);
        if (!Flasks.enabled()) return;
        grantIfMissing(player);
        FlaskCharges.sync(player);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player && !player.level().isClientSide()) {
            FlaskSwap.restore(player);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!Flasks.enabled()) return;
        grantIfMissing(player);
        FlaskCharges.sync(player);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && Flasks.enabled()) {
            FlaskCharges.sync(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        Player fresh = event.getEntity();
        // Charges are refilled only when the clone follows a death and both the feature and the
        // refill option are on. In every other case, including a death with refill off, the old
        // values are carried over by copyTo. Neither path syncs here; the respawn handler does
        // that.
        if (event.isWasDeath() && Flasks.enabled() && BKConfig.COMMON.flaskRefillOnDeath.get()) {
            FlaskCharges.fillQuiet(fresh);
        } else {
            FlaskCharges.copyTo(original, fresh);
        }
        // This runs on every clone, death or not, so the new entity starts with no pending heal.
        FlaskHeal.clear(fresh);
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        // Only player deaths are filtered, and only flask stacks are taken out of the drops.
        if (!(event.getEntity() instanceof Player)) return;
        if (!Flasks.enabled()) return;
        if (BKConfig.COMMON.flaskSoulbound.get()) {
            event.getDrops().removeIf(item -> Flasks.isFlask(item.getItem()));
        }
    }

    @SubscribeEvent
    public static void wakeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!Flasks.enabled()) return;
        if (BKConfig.COMMON.flaskRefillOnSleep.get()) {
            FlaskCharges.refill(player);
        }
    }

    @SubscribeEvent
    public static void useFinished(LivingEntityUseItemEvent.Finish event) {
        // The finish and stop handlers both restore, so the hotbar is put back whether the drink
        // completes or is interrupted.
        if (event.getEntity() instanceof Player player && Flasks.isFlask(event.getItem())) {
            FlaskSwap.restore(player);
        }
    }

    @SubscribeEvent
    public static void useStopped(LivingEntityUseItemEvent.Stop event) {
        if (event.getEntity() instanceof Player player && Flasks.isFlask(event.getItem())) {
            FlaskSwap.restore(player);
        }
    }

    private static void grantIfMissing(ServerPlayer player) {
        if (!BKConfig.COMMON.flaskGrantOnJoin.get()) return;
        if (Flasks.hasFlask(player)) return;
        ItemStack flask = new ItemStack(ModItems.ESTUS_FLASK.get());
        // When the inventory has no room, the flask is dropped at the player instead.
        if (!player.getInventory().add(flask)) {
            player.drop(flask, false);
        }
    }
}
