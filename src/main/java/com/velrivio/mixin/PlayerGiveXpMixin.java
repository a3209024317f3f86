package com.velrivio.mixin;

import com.velrivio.config.BKConfig;
import com.velrivio.level.RuneBank;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes vanilla experience deposit runes instead of levels.
 *
 * <p>Experience points reaching the player through
 * {@code Player.giveExperiencePoints} no longer touch the level. The vanilla
 * body is cancelled, so NeoForge's {@code PlayerXpEvent.XpChange} is posted
 * here; the score is still raised, and on the server the (possibly changed)
 * amount is deposited into the rune bank.
 */
@Mixin(Player.class)
public abstract class PlayerGiveXpMixin {

    @Inject(method = "giveExperiencePoints", at = @At("HEAD"), cancellable = true)
    private void bk_levels$bankInsteadOfLevel(int points, CallbackInfo ci) {
        // Until the config loads, vanilla XP handling is left in place.
        if (!BKConfig.SPEC.isLoaded()) {
            return;
        }
        Player self = (Player) (Object) this;
        // Cancelling at HEAD skips vanilla's event post too, so the event is posted here to keep
        // listeners working.
        ci.cancel();

        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(self, points);
        NeoForge.EVENT_BUS.post(event);
        // A cancelled event leaves both score and runes unchanged.
        if (event.isCanceled()) {
            return;
        }
        int amount = event.getAmount();

        // The score rises on both sides; runes are deposited only on the server.
        self.increaseScore(amount);
        if (self instanceof ServerPlayer sp) {
            RuneBank.deposit(sp, amount);
        }
    }
}
