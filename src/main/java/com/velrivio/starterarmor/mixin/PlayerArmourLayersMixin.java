/*
 * Hides the player model's outer skin-layer parts after PlayerRenderer has set up the model for a
 * player. It runs at the tail of setModelProperties, after that method has set the parts'
 * visibility, and turns off each of the six overlay parts that SkinLayerVisibility reports as
 * covered. It only ever sets visible to false, so uncovered parts keep whatever setModelProperties
 * decided.
 */
package com.velrivio.starterarmor.mixin;

import com.velrivio.starterarmor.SkinLayerVisibility;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the player model's outer skin-layer parts that are covered by starter armour
 */
@Mixin(value = PlayerRenderer.class, priority = 2000)
public abstract class PlayerArmourLayersMixin {

    @Inject(method = "setModelProperties", at = @At("TAIL"))
    private void velrivio$starterArmor$hideCoveredModelLayers(final AbstractClientPlayer player,
            final CallbackInfo callback) {
        // The double cast through Object is needed because the mixin class is not declared as a
        // PlayerRenderer, although at runtime this is the renderer.
        final PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).getModel();

        if (SkinLayerVisibility.covered(player, PlayerModelPart.HAT)) {
            model.hat.visible = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.JACKET)) {
            model.jacket.visible = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.LEFT_SLEEVE)) {
            model.leftSleeve.visible = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.RIGHT_SLEEVE)) {
            model.rightSleeve.visible = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.LEFT_PANTS_LEG)) {
            model.leftPants.visible = false;
        }
        if (SkinLayerVisibility.covered(player, PlayerModelPart.RIGHT_PANTS_LEG)) {
            model.rightPants.visible = false;
        }
    }
}
