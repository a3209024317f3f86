/*
 * Intercepts the vanilla damage-enchantment bonus so that, while DamageRules is active, Sharpness
 * yields a config-driven bonus and every other damage enchantment type keeps its vanilla result.
 */
package com.velrivio.mixin;

import com.velrivio.damage.DamageRules;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.enchantment.DamageEnchantment;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sharpness: flat bonus of level × sharpnessFlat, or no bonus here when the cfg
 *  uses a percentage (sharpnessPercent > 0). */
@Mixin(DamageEnchantment.class)
public abstract class DamageEnchantmentMixin {

    @Shadow @Final public int f_44621_;

    @Inject(method = "getDamageBonus", at = @At("HEAD"), cancellable = true)
    private void bk_levels$sharpness(int level, MobType mobType, CallbackInfoReturnable<Float> cir) {
        // Returning without setting a value lets the vanilla method body run.
        if (!DamageRules.active()) return;
        // type 0 = Sharpness.
        if (f_44621_ != 0) return;
        DamageRules.Values v = DamageRules.values();
        // Level 3 with sharpnessFlat 1.5 returns 4.5; any positive sharpnessPercent returns 0
        // whatever the level.
        cir.setReturnValue(v.sharpnessPercent() > 0 ? 0f : level * v.sharpnessFlat());
    }
}
