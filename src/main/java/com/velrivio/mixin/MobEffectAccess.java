/*
 * Mixin accessor exposing a MobEffect's attribute modifier templates, keyed by attribute holder,
 * through a generated getter.
 */
package com.velrivio.mixin;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin applies this interface to MobEffect, so callers cast an effect to MobEffectAccess to reach
 * the getter.
 */
@Mixin(MobEffect.class)
public interface MobEffectAccess {

    /** Exposes the effect's {@code attributeModifiers} templates. */
    @Accessor("attributeModifiers")
    Map<Holder<Attribute>, MobEffect.AttributeTemplate> bk_levels$modifiers();
}
