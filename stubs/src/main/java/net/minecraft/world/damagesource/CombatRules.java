// Stand-in for Minecraft's CombatRules: damage left after armour and after protection.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    public static final float MAX_ARMOR = 20.0F;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;

    private CombatRules() {}

    /** Armour blocks up to 80%: effective armour is armour - damage / (2 + toughness / 4), kept between 20% of armour and 20. */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor,
                                             float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effective = Math.max(armor * 0.2F, Math.min(MAX_ARMOR, armor - damage / toughnessFactor));
        return damage * (1.0F - effective / ARMOR_PROTECTION_DIVIDER);
    }

    /** Each protection point blocks 4%, up to 20 points (80%). */
    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float points = Math.max(0.0F, Math.min(MAX_ARMOR, protection));
        return damage * (1.0F - points / ARMOR_PROTECTION_DIVIDER);
    }
}
