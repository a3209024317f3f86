/*
 * After each of the three BotWStaminaFactory creation methods returns, hands that method's player
 * argument to the new stamina object. This happens only when the stamina object implements
 * ParagliderStaminaOwner. @Pseudo and require = 0 let the mixin tolerate an absent target or
 * absent methods, such as a factory without createLocalClientInstance.
 */
package com.velrivio.compat.mixin;

import com.velrivio.compat.ParagliderStaminaOwner;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "tictim.paraglider.impl.stamina.BotWStaminaFactory", remap = false)
public abstract class ParagliderStaminaFactoryMixin {
    @Inject(method = {
            "createServerInstance(Lnet/minecraft/server/level/ServerPlayer;)Ltictim/paraglider/api/stamina/Stamina;",
            "createRemoteInstance(Lnet/minecraft/world/entity/player/Player;)Ltictim/paraglider/api/stamina/Stamina;",
            "createLocalClientInstance(Lnet/minecraft/client/player/LocalPlayer;)Ltictim/paraglider/api/stamina/Stamina;"
    }, at = @At("RETURN"), require = 0)
    private void velrivio$bindStaminaOwner(@Coerce Object player, CallbackInfoReturnable<Object> callback) {
        // The returned stamina implements ParagliderStaminaOwner only when ParagliderStaminaMixin
        // was applied to it; any other result is left unbound.
        if (player instanceof Player owner && callback.getReturnValue() instanceof ParagliderStaminaOwner stamina) {
            stamina.velrivio$bindStaminaOwner(owner);
        }
    }
}
