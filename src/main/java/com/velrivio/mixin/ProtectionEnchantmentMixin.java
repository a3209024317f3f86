/*
 * Hooks the start of Protection's damage-protection calculation; while DamageRules is active, only
 * the plain ALL type is short-circuited to zero, and the typed variants run their vanilla logic.
 */
package com.velrivio.mixin;

import com.velrivio.damage.DamageRules;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.enchantment.ProtectionEnchantment;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While DamageRules is active, the plain Protection enchant gives no damage
 *  protection. FIRE/FALL/BLAST/PROJECTILE pass through unchanged. */
@Mixin(ProtectionEnchantment.class)
public abstract class ProtectionEnchantmentMixin {

    /**
     * Shadowed final field holding this instance's protection type, compared against ALL below.
     */
    @Shadow @Final public ProtectionEnchantment.Type f_45124_;

    @Inject(method = "getDamageProtection", at = @At("HEAD"), cancellable = true)
    private void bk_levels$plainProtectionIsArmorNow(
            int level, DamageSource source, CallbackInfoReturnable<Integer> cir) {
        // When inactive, returning without a value leaves vanilla protection intact for every
        // type.
        if (!DamageRules.active()) return;
        if (f_45124_ == ProtectionEnchantment.Type.ALL) cir.setReturnValue(0);
    }
}
