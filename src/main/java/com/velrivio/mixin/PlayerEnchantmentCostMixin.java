package com.velrivio.mixin;

import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.RuneBank;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Flat-cost enchanting: the levels {@code onEnchantmentPerformed} would take
 * through {@code giveExperienceLevels} are replaced by a flat rune charge
 * (see {@link RuneBank#charge}).
 */
@Mixin(Player.class)
public abstract class PlayerEnchantmentCostMixin {

    /**
     * Only the giveExperienceLevels call inside onEnchantmentPerformed is redirected; other
     * callers are untouched.
     */
    @Redirect(method = "onEnchantmentPerformed",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/world/entity/player/Player;giveExperienceLevels(I)V"))
    private void bk_levels$chargeRunesInstead(Player player, int levels) {
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.flatCostEnchanting.get()) {
            // With flat cost off the vanilla level deduction still happens.
            player.giveExperienceLevels(levels);
            return;
        }
        // If charge fails, the player is drained to zero rather than going unpaid, because the
        // button check ran before this call.
        if (!RuneBank.charge(player, RuneBank.flatCost())) {
            /* The flat cost can't be covered: take whatever runes are left. */
            long runes = LevelCapability.of(player).getRunes();
            // Skips a zero charge when the bank is already empty.
            if (runes > 0) {
                RuneBank.charge(player, runes);
            }
        }
    }
}
