// Stand-in for NeoForge's DamageContainer: one hit's source and current damage, and the reductions taken off it.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final DamageSource source;
    private float newDamage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    /** Records how much one stage took off; the current damage drops by the change, never below 0. */
    public void setReduction(Reduction type, float reduction) {
        float previous = reductions.getOrDefault(type, 0.0F);
        reductions.put(type, reduction);
        newDamage = Math.max(0.0F, newDamage - (reduction - previous));
    }

    public enum Reduction {
        MOB_EFFECTS,
        ENCHANTMENTS
    }
}
