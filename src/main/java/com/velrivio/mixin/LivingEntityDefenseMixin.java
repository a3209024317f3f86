/*
 * Replaces the magic-absorb stage of living-entity damage with a two-step pass, first Resistance
 * and then enchantment protection, and writes each step's reduction onto the damage container on
 * top of the entity's NeoForge stack. When the container is present, its result replaces the
 * locally computed damage, so the next step and the returned value both start from the container's
 * figure. Resistance also awards the vanilla resisted-damage statistics.
 */
package com.velrivio.mixin;

import com.velrivio.damage.DamageRules;

import java.util.Stack;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDefenseMixin {

    /**
     * Stack of in-flight damage containers; the top one belongs to the hit being processed. It is
     * only peeked after an emptiness check, so a call outside a container-backed hurt still works
     * and just records nothing.
     */
    @Shadow(remap = false)
    protected Stack<DamageContainer> damageContainers;

    @Shadow public abstract boolean hasEffect(Holder<MobEffect> effect);

    @Shadow
    public abstract @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect);

    @Shadow public abstract Iterable<ItemStack> getArmorSlots();

    /**
     * Replaces vanilla's magic-absorb stage while DamageRules is active: Resistance
     * scales damage by DamageRules' per-tier factor, then enchantment protection
     * applies as in vanilla, with each reduction recorded on the current damage container.
     */
    @Inject(method = "getDamageAfterMagicAbsorb", at = @At("HEAD"), cancellable = true)
    private void bk_levels$magicAbsorb(DamageSource damageSource, float damageAmount,
                                       CallbackInfoReturnable<Float> cir) {
        // Returning without setting a value leaves the callback uncancelled, so vanilla's own
        // calculation runs.
        if (!DamageRules.active()) {
            return;
        }
        // Sources tagged as bypassing effects skip both Resistance and enchantment protection and
        // keep the full incoming amount.
        if (damageSource.is(DamageTypeTags.BYPASSES_EFFECTS)) {
            cir.setReturnValue(damageAmount);
            return;
        }
        float damage = damageAmount;
        if (this.hasEffect(MobEffects.DAMAGE_RESISTANCE) && !damageSource.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            MobEffectInstance resistance = this.getEffect(MobEffects.DAMAGE_RESISTANCE);
            // A null instance is treated as amplifier 0, so the tier is amplifier plus one:
            // Resistance II (amplifier 1) looks up tier 2.
            int tier = (resistance == null ? 0 : resistance.getAmplifier()) + 1;
            float before = damage;
            // The clamp keeps a negative factor from turning the hit into negative damage.
            damage = Math.max(damage * DamageRules.resistanceFactor(tier), 0.0F);
            // The reduction is recorded only when Resistance actually lowered the damage, and
            // damage is then read back from the container.
            if (!this.damageContainers.empty() && before > damage) {
                DamageContainer container = this.damageContainers.peek();
                container.setReduction(DamageContainer.Reduction.MOB_EFFECTS, before - damage);
                damage = container.getNewDamage();
            }
            // Measured after the container read-back. For example, 10 before and 6 after gives 4,
            // awarded as 40 because the stats count tenths.
            float taken = before - damage;
            // The upper bound skips the award for extremely large amounts, and a non-positive
            // difference awards nothing.
            if (taken > 0.0F && taken < 3.4028235E37F) {
                // A server-player victim earns the resisted stat. Otherwise, a server-player
                // attacker earns the dealt-resisted stat, and a victim that is a player never
                // credits the attacker.
                if ((Object) this instanceof ServerPlayer player) {
                    player.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_RESISTED), Math.round(taken * 10.0F));
                } else if (damageSource.getEntity() instanceof ServerPlayer attacker) {
                    attacker.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT_RESISTED), Math.round(taken * 10.0F));
                }
            }
        }
        // Damage fully absorbed by Resistance returns 0 without consulting enchantments.
        if (damage <= 0.0F) {
            cir.setReturnValue(0.0F);
            return;
        }
        if (damageSource.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)) {
            cir.setReturnValue(damage);
            return;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        // Protection is only computed on a server level; elsewhere it is 0 and the enchantment
        // step is skipped.
        float epf = self.level() instanceof ServerLevel level
            ? EnchantmentHelper.getDamageProtection(level, self, damageSource)
            : 0.0F;
        if (epf > 0.0F) {
            float before = damage;
            damage = CombatRules.getDamageAfterMagicAbsorb(damage, epf);
            // Unlike the Resistance step, this records the reduction whenever a container exists,
            // even if the difference is zero.
            if (!this.damageContainers.empty()) {
                DamageContainer container = this.damageContainers.peek();
                container.setReduction(DamageContainer.Reduction.ENCHANTMENTS, before - damage);
                damage = container.getNewDamage();
            }
        }
        cir.setReturnValue(damage);
    }
}
