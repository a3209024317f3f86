/*
 * Captures a server player's saved "Health" value when save data is read, and hands it out exactly
 * once through the take method. NaN means no value is waiting.
 */
package com.velrivio.mixin;

import com.velrivio.level.LoadedPlayerHealth;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Remembers the health stored in a server player's save data so it can be taken once later; NaN when absent. */
@Mixin(Player.class)
public abstract class PlayerHealthLoadMixin implements LoadedPlayerHealth {

    @Unique
    private float bk_levels$loadedHealth = Float.NaN;

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void bk_levels$rememberSavedHealth(CompoundTag tag, CallbackInfo ci) {
        // Any other case, such as a non-server player or a tag without a numeric Health, stores
        // NaN, so a value from an earlier load never survives a later read.
        this.bk_levels$loadedHealth = (Object) this instanceof ServerPlayer
            && tag.contains("Health", Tag.TAG_ANY_NUMERIC)
            ? tag.getFloat("Health") : Float.NaN;
    }

    @Override
    public float bk_levels$takeLoadedHealth() {
        // Read-then-reset: a second call before the next load returns NaN, so callers must test
        // with Float.isNaN rather than compare to a number.
        float health = this.bk_levels$loadedHealth;
        this.bk_levels$loadedHealth = Float.NaN;
        return health;
    }
}
