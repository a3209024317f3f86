// Stand-in for Minecraft's MobEffects: the vanilla effects the mod reads, registered in BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    private MobEffects() {}

    /**
     * Only four effects are registered here; Minecraft's MobEffects registers every vanilla
     * effect.
     */
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ResourceLocation.withDefaultNamespace("effect.slowness"), -0.15,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    ResourceLocation.withDefaultNamespace("effect.strength"), 3.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x484D48).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    ResourceLocation.withDefaultNamespace("effect.weakness"), -4.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
