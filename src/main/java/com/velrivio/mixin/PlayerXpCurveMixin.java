package com.velrivio.mixin;

import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.RuneBank;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces vanilla's per-level experience curve with the rune cost of the
 * player's next level, taken from the capability.
 *
 * <p>When there is no positive next cost, {@code Integer.MAX_VALUE} is
 * reported.
 */
@Mixin(Player.class)
public abstract class PlayerXpCurveMixin {

    @Inject(method = "getXpNeededForNextLevel", at = @At("HEAD"), cancellable = true)
    private void bk_levels$replaceCurve(CallbackInfoReturnable<Integer> cir) {
        // Without a loaded config, the vanilla curve is kept.
        if (!BKConfig.SPEC.isLoaded()) return;
        Player self = (Player) (Object) this;
        long next = RuneBank.nextCost(LevelCapability.of(self));
        // MAX_VALUE stands in for an unreachable next level; large costs are clamped to fit an
        // int.
        cir.setReturnValue(next > 0 ? (int) Math.min(Integer.MAX_VALUE, next) : Integer.MAX_VALUE);
    }
}
