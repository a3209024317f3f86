/*
 * Makes Player.isModelPartShown return false for any skin layer that SkinLayerVisibility reports
 * as covered by starter armour.
 */
package com.velrivio.starterarmor.mixin;

import com.velrivio.starterarmor.SkinLayerVisibility;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports skin layers covered by starter armour as hidden
 */
@Mixin(Player.class)
public abstract class PlayerSkinLayersMixin {

    @Inject(method = "isModelPartShown", at = @At("HEAD"), cancellable = true)
    private void velrivio$starterArmor$hideCoveredSkin(final PlayerModelPart part,
            final CallbackInfoReturnable<Boolean> callback) {
        // Only the covered case is forced to false. Otherwise the method returns the player's own
        // setting.
        if (SkinLayerVisibility.covered((Player) (Object) this, part)) {
            callback.setReturnValue(false);
        }
    }
}
