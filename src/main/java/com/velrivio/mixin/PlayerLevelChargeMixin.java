package com.velrivio.mixin;

import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.RuneBank;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.EnchantmentMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns server-side {@code giveExperienceLevels} calls into rune deposits and
 * rune charges, each level worth {@code levelChargeCost} runes.
 *
 * <p>Calls made while an anvil or enchanting table is open are left alone,
 * since those menus are handled by their own mixins. Level charges while only
 * the player's inventory is open are also left to vanilla.
 */
@Mixin(Player.class)
public abstract class PlayerLevelChargeMixin {

    @Inject(method = "giveExperienceLevels", at = @At("HEAD"), cancellable = true)
    private void bk_levels$levelsAreNotACurrency(int levels, CallbackInfo ci) {
        // A zero change is neither a deposit nor a charge.
        if (levels == 0) return;
        Player player = (Player) (Object) this;
        if (player.level().isClientSide) return;

        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.chargeLevelCosts.get()) return;

        // These menus charge through their own mixins, so changing levels here would double-count.
        if (player.containerMenu instanceof AnvilMenu || player.containerMenu instanceof EnchantmentMenu) {
            return;
        }

        if (levels > 0) {
            /* Granted levels become deposited runes. */
            if (player instanceof ServerPlayer sp) {
                // The product is taken as a long so it can't overflow: 10 levels at a cost of 300
                // gives 3000 runes.
                long value = (long) levels * BKConfig.COMMON.levelChargeCost.get();
                // Clamped to int because deposit takes an int.
                RuneBank.deposit(sp, (int) Math.min(Integer.MAX_VALUE, value));
                // Only server players are cancelled; any other Player still receives real levels.
                ci.cancel();
            }
            return;
        }

        // With only the inventory menu open, vanilla takes real levels.
        if (player.containerMenu == player.inventoryMenu) {
            return;
        }
        // Creative players pay nothing, but the call is still cancelled so their levels stay
        // unchanged.
        if (!player.getAbilities().instabuild) {
            long cost = (long) -levels * BKConfig.COMMON.levelChargeCost.get();
            /* The full cost can't be covered: take whatever runes are left. */
            if (!RuneBank.charge(player, cost)) {
                long runes = LevelCapability.of(player).getRunes();
                if (runes > 0) {
                    RuneBank.charge(player, runes);
                }
            }
        }
        ci.cancel();
    }
}
