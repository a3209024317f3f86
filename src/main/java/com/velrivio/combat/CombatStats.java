/*
 * Builds a snapshot of a player's health, effective attack and defense figures and serializes it
 * into a network buffer. of(Player) reads attributes, the main-hand item and the Resistance
 * effect, folds in outgoing damage bonuses and weapon scaling, then derives armor reduction at two
 * sample hit sizes. encode and decode must write and read the nine components in the same order.
 */
package com.velrivio.combat;

import com.velrivio.api.DamageBonuses;
import com.velrivio.damage.DamageRuleEvents;
import com.velrivio.damage.DamageRules;
import com.velrivio.weapon.WeaponEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.neoforged.fml.ModList;

/** The combat numbers synced for display. */
public record CombatStats(float health, float attack, float armor, float toughness,
                          float armorDr10, float armorDr30, float resistance, float scaling,
                          boolean customDefense) {
    /**
     * Neutral value: every figure is zero except scaling, which is 1 so it reads as no multiplier,
     * and customDefense is false.
     */
    public static final CombatStats EMPTY =
            new CombatStats(0F, 0F, 0F, 0F, 0F, 0F, 0F, 1F, false);

    /** Attribute-accurate: the same inputs vanilla feeds damage and defense. */
    public static CombatStats of(Player player) {
        float armor = (float) player.getAttributeValue(Attributes.ARMOR);
        float toughness = (float) player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        ItemStack hand = player.getMainHandItem();

        float base = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The bonus factor is clamped at 0: a bonus of 0.25 turns a base of 8 into 10, while a
        // bonus of -1.5 makes attack 0 rather than negative.
        float attack = base;
        // Outgoing damage bonuses apply on top of ATTACK_DAMAGE.
        attack *= Math.max(0F, 1F + DamageRuleEvents.outgoingBonus(player, true));
        float scaling = (float) WeaponEvents.scalingMultiplier(player, hand);
        // Scaling applies only to non-projectile items whose weapon damage exceeds 1; bows,
        // crossbows and weak or empty hands keep the bonus-adjusted attack.
        if (!(hand.getItem() instanceof ProjectileWeaponItem)
                && WeaponEvents.weaponDamage(hand) > 1.0D) {
            if (scaling < 1.0F) {
                attack *= scaling; // an attribute penalty reduces, never erases, the weapon
            } else {
                // With DamageBonuses enabled the scaling bonus is computed from raw ATTACK_DAMAGE,
                // otherwise from the bonus-multiplied attack; either way the result is added on
                // top.
                double before = DamageBonuses.enabled() ? base : attack;
                attack += (float) WeaponEvents.scalingBonus(before, WeaponEvents.weaponDamage(hand), scaling);
            }
        }

        MobEffectInstance resist = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        // Amplifier 0 is level I, so Resistance II (amplifier 1) gives level 2, and no effect
        // gives 0.
        int resistLevel = resist == null ? 0 : resist.getAmplifier() + 1;
        // On the vanilla path level 2 gives 0.4, and level 5 or higher is capped at 1.
        float resistance = DamageRules.active()
                ? 1F - DamageRules.resistanceFactor(resistLevel)
                : Math.min(1F, resistLevel * 0.2F); // vanilla 20%/level, capped

        // Another combat mod or pipeline counts only while DamageRules is inactive; when it
        // counts, the three defense figures are sent as NaN instead of vanilla-formula values.
        boolean custom = !DamageRules.active()
                && (ModList.get().isLoaded("combatattributeoverhaul")
                || hasExternalPipeline());
        // armorDr10 and armorDr30 are the fractions of a 10- and a 30-point generic hit that armor
        // and toughness remove, e.g. 0.4 when 10 absorbs down to 6; two sizes are sampled because
        // toughness makes the ratio depend on hit size.
        return new CombatStats(player.getMaxHealth(), attack, armor, toughness,
                custom ? Float.NaN : 1f - CombatRules.getDamageAfterAbsorb(
                        player, 10f, player.damageSources().generic(), armor, toughness) / 10f,
                custom ? Float.NaN : 1f - CombatRules.getDamageAfterAbsorb(
                        player, 30f, player.damageSources().generic(), armor, toughness) / 30f,
                custom ? Float.NaN : resistance, scaling, custom);
    }

    /** Detects an external damage pipeline class on the classpath without initializing it. */
    private static boolean hasExternalPipeline() {
        try {
            // Passing false loads the class without running its static initializers; a
            // LinkageError from an incompatible class also counts as absent.
            Class.forName("com.bk.overhaul.combat.DamagePipeline", false,
                    CombatStats.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError incompatible) {
            return false;
        }
    }

    /**
     * The write order is the wire format: decode reads eight floats and then one boolean in this
     * exact sequence, so a new field must go at the same position in both.
     */
    public void encode(FriendlyByteBuf b) {
        b.writeFloat(health);
        b.writeFloat(attack);
        b.writeFloat(armor);
        b.writeFloat(toughness);
        b.writeFloat(armorDr10);
        b.writeFloat(armorDr30);
        b.writeFloat(resistance);
        b.writeFloat(scaling);
        b.writeBoolean(customDefense);
    }

    public static CombatStats decode(FriendlyByteBuf b) {
        return new CombatStats(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean());
    }
}
