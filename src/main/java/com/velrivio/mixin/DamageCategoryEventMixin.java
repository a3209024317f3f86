package com.velrivio.mixin;

import com.velrivio.api.DamageCategoryAccess;

import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Carries per-category damage bonuses on `LivingIncomingDamageEvent`, together with the last tracked flat
 * bonus and damage amount.
 * <ul>
 *   <li>0 = general</li>
 *   <li>1 = skill</li>
 *   <li>2 = vulnerability</li>
 *   <li>3 = reduction</li>
 * </ul>
 * Any other category reads as 0 and is ignored on write.
 */
@Mixin(value = LivingIncomingDamageEvent.class, remap = false)
public abstract class DamageCategoryEventMixin implements DamageCategoryAccess {

    /**
     * Each event instance carries its own fractions, and all four start at 0.
     */
    @Unique private double velrivio$general;
    @Unique private double velrivio$skill;
    @Unique private double velrivio$vulnerability;
    @Unique private double velrivio$reduction;
    /**
     * flat and lastAmount are written only together, through velrivio$track. Both read 0 until it
     * is called.
     */
    @Unique private float velrivio$flat;
    @Unique private float velrivio$lastAmount;

    @Override
    public float velrivio$flat() {
        return velrivio$flat;
    }

    @Override
    public float velrivio$lastAmount() {
        return velrivio$lastAmount;
    }

    @Override
    public void velrivio$track(float flat, float amount) {
        this.velrivio$flat = flat;
        this.velrivio$lastAmount = amount;
    }

    @Override
    public double velrivio$getBonus(int category) {
        return switch (category) {
            case 0 -> velrivio$general;
            case 1 -> velrivio$skill;
            case 2 -> velrivio$vulnerability;
            case 3 -> velrivio$reduction;
            // Negative indexes and indexes above 3 read as 0 rather than failing.
            default -> 0;
        };
    }

    @Override
    public void velrivio$setBonus(int category, double fraction) {
        // There is no default branch, so an unknown category is silently dropped.
        switch (category) {
            case 0 -> velrivio$general = fraction;
            case 1 -> velrivio$skill = fraction;
            case 2 -> velrivio$vulnerability = fraction;
            case 3 -> velrivio$reduction = fraction;
        }
    }
}
