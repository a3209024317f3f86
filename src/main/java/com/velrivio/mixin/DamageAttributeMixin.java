package com.velrivio.mixin;

import com.velrivio.api.DamageBonuses;
import com.velrivio.damage.DamageAttributeRules;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces {@link AttributeInstance#calculateValue} for the attributes selected by {@link DamageAttributeRules}.
 * ADD_VALUE modifiers are added onto the base value, ADD_MULTIPLIED_BASE and ADD_MULTIPLIED_TOTAL modifiers are
 * each summed, and the three numbers are handed to {@link DamageAttributeRules#calculate} before sanitising.
 * <p>
 * Each instance is classified once, through {@link Unique} flags; only {@code getModifiersOrEmpty} is read,
 * never the cached value, which would recurse back into {@code calculateValue}. Other attributes, attributes
 * without a key, and the disabled state all fall through to vanilla.
 */
@Mixin(AttributeInstance.class)
public abstract class DamageAttributeMixin {

    @Shadow
    public abstract double getBaseValue();

    @Shadow
    public abstract Holder<Attribute> getAttribute();

    @Shadow
    private Collection<AttributeModifier> getModifiersOrEmpty(AttributeModifier.Operation operation) {
        throw new AssertionError();
    }

    @Unique
    private boolean velrivio$classified;

    @Unique
    private boolean velrivio$damageAttribute;

    @Inject(method = "calculateValue", at = @At("HEAD"), cancellable = true)
    private void velrivio$addDamageModifiers(CallbackInfoReturnable<Double> cir) {
        if (!DamageBonuses.enabled()) {
            return;
        }
        // Classification is cached on first use, but an attribute without a key is never marked
        // classified, so it is looked up again on every call.
        if (!velrivio$classified) {
            ResourceLocation key = getAttribute().unwrapKey().map(k -> k.location()).orElse(null);
            if (key == null) {
                return;
            }
            velrivio$damageAttribute = DamageAttributeRules.matches(key.getPath());
            velrivio$classified = true;
        }
        if (!velrivio$damageAttribute) {
            return;
        }

        // ADD_VALUE amounts go straight onto the base, while the two multiplier kinds are only
        // summed here. For example, base 2 with ADD_VALUE modifiers +1 and +3 gives base 6. With
        // no multiplier modifiers this passes calculate(base, 0, 0).
        double base = this.getBaseValue();
        double mult = 0.0D;
        double total = 0.0D;
        for (AttributeModifier modifier : this.getModifiersOrEmpty(AttributeModifier.Operation.ADD_VALUE)) {
            base += modifier.amount();
        }
        for (AttributeModifier modifier : this.getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            mult += modifier.amount();
        }
        for (AttributeModifier modifier : this.getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            total += modifier.amount();
        }
        // The attribute's own sanitizeValue runs last, so calculate's result still passes through
        // the same final step vanilla uses.
        cir.setReturnValue(this.getAttribute().value().sanitizeValue(DamageAttributeRules.calculate(base, mult, total)));
    }
}
