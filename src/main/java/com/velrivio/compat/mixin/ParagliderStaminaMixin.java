/*
 * Gives each BotWStamina a bound owner player and rewrites its maxStamina() result. Paraglider's
 * own value is passed, with the owner, to StatEffects.paragliderStaminaMaximum. The owner is set
 * by ParagliderStaminaFactoryMixin when the factory creates the instance.
 */
package com.velrivio.compat.mixin;

import com.velrivio.VelriVio;
import com.velrivio.compat.ParagliderStaminaOwner;
import com.velrivio.stat.StatEffects;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "tictim.paraglider.impl.stamina.BotWStamina", remap = false)
public abstract class ParagliderStaminaMixin implements ParagliderStaminaOwner {
    /**
     * This stays null for instances not created through a hooked factory method, and those keep
     * their original maximum.
     */
    @Unique private Player velrivio$staminaOwner;
    /**
     * This is static, so one failure disables the adjustment for every instance for the rest of
     * the JVM. The warning is logged once.
     */
    @Unique private static boolean velrivio$capacityUnavailable;

    @Override
    public void velrivio$bindStaminaOwner(Player player) {
        velrivio$staminaOwner = player;
    }

    @Inject(method = "maxStamina()I", at = @At("RETURN"), cancellable = true, require = 0)
    private void velrivio$enduranceCapacity(CallbackInfoReturnable<Integer> callback) {
        // When the adjustment is skipped, Paraglider's returned maximum passes through unchanged.
        if (velrivio$staminaOwner == null || velrivio$capacityUnavailable) return;
        try {
            callback.setReturnValue(StatEffects.paragliderStaminaMaximum(
                    velrivio$staminaOwner, callback.getReturnValueI()));
        } catch (RuntimeException | LinkageError failure) {
            velrivio$capacityUnavailable = true;
            VelriVio.LOGGER.warn("Paraglider Endurance capacity unavailable; keeping its original maximum: {}",
                    failure.toString());
        }
    }
}
