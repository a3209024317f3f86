package com.velrivio.mixin;

import com.velrivio.config.BKConfig;
import com.velrivio.damage.DamageRules;
import com.velrivio.level.RuneBank;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flat-cost anvils plus the enchantment cap, both acting on the anvil
 * result shown in {@code createResult}'s output slot.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {

    /**
     * Flat cost: pins the repair cost the UI displays to {@code 1}, so the
     * "Too Expensive!" wall never appears.
     *
     * <p>Whether the result may be taken is decided by
     * {@link #bk_levels$mayPickup}.
     */
    @Inject(method = "createResult", at = @At("RETURN"))
    private void bk_levels$pinCost(CallbackInfo ci) {
        // With the config not yet loaded the flag can't be read, so vanilla behaviour is kept
        // until it is.
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.flatCostAnvil.get()) {
            return;
        }
        var self = (AnvilMenu) (Object) this;
        // A zero cost means createResult found no valid result; pinning only positive costs keeps
        // an empty slot from looking purchasable.
        if (self.getCost() > 0) {
            self.setMaximumCost(1);
        }
    }

    /**
     * Flat cost: every read of the cost slot inside {@code createResult} sees
     * {@code 1}, so vanilla's too-expensive check never clears the result.
     */
    @Redirect(method = "createResult",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/world/inventory/DataSlot;get()I"))
    private int bk_levels$ignoreVanillaCostWall(DataSlot slot) {
        // Falls back to the real slot value so that, with flat cost off, vanilla's cost checks see
        // unchanged numbers.
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.flatCostAnvil.get()) {
            return slot.get();
        }
        // Every DataSlot read inside createResult is redirected, not just the cost check, so all
        // of them see 1 while flat cost is on.
        return 1;
    }

    /**
     * Enchantment cap, enforced at result time.
     *
     * <p>Clears the result when it would carry more enchantments than the
     * configured cap and more than the left input already had. Enchanted books
     * are exempt.
     */
    @Inject(method = "createResult", at = @At("RETURN"))
    private void bk_levels$capEnchantments(CallbackInfo ci) {
        if (!DamageRules.active()) {
            return;
        }
        int cap = DamageRules.values().maxEnchantments();
        // A cap of zero or less means no limit.
        if (cap <= 0) {
            return;
        }
        var self = (AnvilMenu) (Object) this;
        ItemStack result = self.getSlot(2).getItem();
        // Enchanted books are exempt, so books can still be combined past the cap.
        if (result.isEmpty() || result.getItem() instanceof EnchantedBookItem) {
            return;
        }
        // Counts distinct enchantments, not levels: Sharpness V plus Unbreaking III counts as 2.
        int count = EnchantmentHelper.getEnchantmentsForCrafting(result).size();
        if (count <= cap) {
            return;
        }
        /* An item already at or over the cap may still be worked on, as long as
         * it doesn't gain enchantments. Only growing past it is refused. */
        int already = EnchantmentHelper.getEnchantmentsForCrafting(self.getSlot(0).getItem()).size();
        // With cap 3 and a left input already holding 5, a result of 5 passes but 6 is cleared.
        if (count <= Math.max(cap, already)) {
            return;
        }
        self.getSlot(2).set(ItemStack.EMPTY);
    }

    /**
     * Flat cost: the result can be taken when a cost is set and the player is
     * in creative or can afford the flat rune cost.
     */
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void bk_levels$mayPickup(Player player, boolean hasResult, CallbackInfoReturnable<Boolean> cir) {
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.flatCostAnvil.get()) {
            return;
        }
        var self = (AnvilMenu) (Object) this;
        // No cost means no valid result, so taking it is refused even for creative players.
        if (self.getCost() <= 0) {
            cir.setReturnValue(false);
            return;
        }
        // Only affordability is checked here; the runes are charged elsewhere.
        cir.setReturnValue(player.getAbilities().instabuild
            || RuneBank.canAfford(player, RuneBank.flatCost()));
    }
}
