package com.velrivio.mixin;

import com.velrivio.config.BKConfig;
import com.velrivio.level.RuneBank;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Flat-cost enchanting-table option buttons.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin {

    /**
     * Replaces the level reads in {@code clickMenuButton} with a flat rune
     * affordability check. The charge itself is taken by
     * {@link PlayerEnchantmentCostMixin}.
     *
     * <p>The client doesn't know the rune balance, so it always reports
     * {@code MAX_VALUE} and leaves the decision to the server. The server reports
     * {@code MAX_VALUE} when the player can afford the flat cost and {@code -1}
     * when not.
     */
    @Redirect(method = "clickMenuButton",
              at = @At(value = "FIELD",
                       target = "Lnet/minecraft/world/entity/player/Player;experienceLevel:I",
                       opcode = Opcodes.GETFIELD))
    private int bk_levels$affordability(Player player) {
        // Vanilla's real level is returned when flat enchanting is off or the config isn't loaded.
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.flatCostEnchanting.get()) {
            return player.experienceLevel;
        }
        if (player.level().isClientSide) {
            // MAX_VALUE passes every level comparison, so the client never blocks the click
            // itself.
            return Integer.MAX_VALUE;
        }
        // -1 is below any level requirement, so vanilla rejects the button on the server.
        return RuneBank.canAfford(player, RuneBank.flatCost()) ? Integer.MAX_VALUE : -1;
    }
}
