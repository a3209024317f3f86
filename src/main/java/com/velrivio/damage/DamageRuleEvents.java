/*
 * Applies the mod's damage rules through game events: Strength scaled by percent, the Skilled,
 * Tough and Hearty enchantments, and a light-armor bonus for attackers. commonSetup stands the
 * rules down when another combat pipeline is detected. Otherwise reconcile takes Strength's flat
 * attack-damage template out of the shared effect definition while percent scaling is on, and puts
 * it back when it is off. attackerPool folds outgoingBonus into incoming damage, and
 * armorEnchantAttributes attaches per-slot Tough and Hearty modifiers to armor. onConfigReloaded
 * runs reconcile again on the server thread and brings online players' existing modifiers in line
 * with the new settings.
 */
package com.velrivio.damage;

import com.velrivio.VelriVio;
import com.velrivio.api.DamageBonuses;
import com.velrivio.compat.AttributeValues;
import com.velrivio.compat.ISBCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.mixin.MobEffectAccess;
import com.velrivio.registry.ModEnchantments;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class DamageRuleEvents {
    /** Strength's attack-damage template, held while strength scales by percent. */
    private static MobEffect.AttributeTemplate removedStrength;

    /**
     * Armor slots only: held items are never scanned for Skilled, Tough, Hearty or armor value.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Runs on the mod bus. */
    public static void commonSetup() {
        // Either a loaded mod or a class found on the classpath makes the rules stand down.
        // Reconcile is then skipped, so Strength's template is left untouched.
        ModList mods = ModList.get();
        if (mods.isLoaded("combatattributeoverhaul")) {
            DamageRules.standDown("Combat Attribute Overhaul");
            return;
        }
        try {
            Class.forName("com.bk.overhaul.combat.DamagePipeline",
                    false, DamageRuleEvents.class.getClassLoader());
            DamageRules.standDown("External combat pipeline");
            return;
        } catch (ClassNotFoundException | LinkageError ignored) {
            // no external pipeline present
        }
        reconcile();
    }

    /** Removed strength is only on loan; this puts it back whenever BK lets it go. */
    private static void reconcile() {
        // This map belongs to the shared Strength effect definition. Removing an entry changes
        // what every later Strength application grants, not just one entity's.
        Map<Holder<Attribute>, MobEffect.AttributeTemplate> modifiers =
                ((MobEffectAccess) MobEffects.DAMAGE_BOOST.value()).bk_levels$modifiers();
        // When the rules are active with a positive percent, the flat attack-damage template is
        // taken out and held. A second call finds nothing to remove and changes nothing.
        if (DamageRules.active() && BKConfig.COMMON.strengthPercentPerLevel.get() > 0.0D) {
            MobEffect.AttributeTemplate removed =
                    modifiers.remove(Attributes.ATTACK_DAMAGE);
            if (removed != null) {
                removedStrength = removed;
                DamageRules.strengthStripped();
            }
        } else if (removedStrength != null) {
            // Puts the held template back once the rules are off or the percent is zero.
            // removedStrength keeps its value afterwards, and onConfigReloaded relies on that to
            // know a template was held.
            modifiers.put(Attributes.ATTACK_DAMAGE, removedStrength);
            DamageRules.strengthRestored();
        }
    }

    public static void onConfigReloaded() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, only the effect definition is updated, since there are no
        // players to adjust.
        if (server == null) {
            reconcile();
            return;
        }
        // The work is queued on the server's own thread so the effect map and player attributes
        // change there.
        server.execute(() -> {
            reconcile();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Transient Tough and Hearty modifiers are cleared first and re-added below only
                // while the rules are active, so turning the rules off strips them.
                cleanup(player);
                if (removedStrength != null) {
                    AttributeInstance attack =
                            player.getAttribute(Attributes.ATTACK_DAMAGE);
                    if (attack != null) {
                        // Players already under Strength carry the modifier from when it was
                        // applied. It is removed, and re-added at the effect's amplifier only when
                        // Strength is flat, so existing effects follow the new mode.
                        attack.removeModifier(removedStrength.id());
                        MobEffectInstance effect =
                                player.getEffect(MobEffects.DAMAGE_BOOST);
                        if (!DamageRules.strengthIsPercent()
                                && effect != null) {
                            attack.addPermanentModifier(removedStrength.create(
                                    effect.getAmplifier()));
                        }
                    }
                }
                if (!DamageRules.active()) continue;
                for (EquipmentSlot slot : SLOTS) {
                    ItemStack stack = player.getItemBySlot(slot);
                    if (!(stack.getItem() instanceof ArmorItem)) continue;
                    for (Holder<Attribute> holder : List.of(
                            Attributes.ARMOR_TOUGHNESS, Attributes.MAX_HEALTH)) {
                        AttributeInstance attribute = player.getAttribute(holder);
                        if (attribute == null) continue;
                        for (AttributeModifier modifier : AttributeValues
                                .modifiers(stack, slot).get(holder)) {
                            // Only the modifiers this class created for this slot are copied back,
                            // as transient modifiers; the armor's other modifiers are not touched.
                            if (modifier.id().equals(id("tough", slot))
                                    || modifier.id().equals(id("hearty", slot))) {
                                attribute.addOrUpdateTransientModifier(modifier);
                            }
                        }
                    }
                }
            }
        });
    }

    private static ResourceLocation id(String purpose, EquipmentSlot slot) {
        // Example: purpose tough on the head slot gives the path tough_head. Each slot gets its
        // own id, so pieces in different slots don't replace each other.
        return VelriVio.id(purpose + "_" + slot.getName());
    }

    /** Clears every rule's transient modifiers from a player. */
    private static void cleanup(LivingEntity player) {
        // Removes both ids from both attributes for all four slots, whether or not the modifiers
        // are present.
        for (EquipmentSlot slot : SLOTS) {
            for (Holder<Attribute> attr : List.of(
                    Attributes.ARMOR_TOUGHNESS, Attributes.MAX_HEALTH)) {
                AttributeInstance instance = player.getAttribute(attr);
                if (instance != null) {
                    instance.removeModifier(id("tough", slot));
                    instance.removeModifier(id("hearty", slot));
                }
            }
        }
    }

    public static boolean sharpnessIsVanilla() {
        return false;
    }

    public static boolean protectionIsVanilla() {
        return false;
    }

    /** Level of an enchantment on one item, or 0 when absent. */
    public static int enchant(ItemStack stack,
                              ResourceKey<Enchantment> key) {
        // Returns the level of the first holder that matches the key; if none matches, the loop
        // falls through to 0.
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getEnchantments().entrySet()) {
            if (entry.getKey().is(key)) return entry.getIntValue();
        }
        return 0;
    }

    /** Folds the attacker's outgoing bonus into incoming damage. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attackerPool(
            LivingIncomingDamageEvent event) {
        // Registered at highest priority, so the bonus is folded in before lower-priority
        // listeners read the amount. It runs only server-side, only for a living attacking entity,
        // and only while the rules are active.
        if (!DamageRules.active() || !(event.getSource().getEntity()
                instanceof LivingEntity attacker)
                || attacker.level().isClientSide()) return;
        // A hit counts as melee when the attacker is also the direct entity, not a projectile, and
        // the source is not spell damage.
        boolean melee = event.getSource().getDirectEntity() == attacker
                && !ISBCompat.isSpellDamage(event.getSource());
        event.setAmount(DamageBonuses.apply(
                event, event.getAmount(), DamageCategories.GENERAL,
                outgoingBonus(attacker, melee)));
    }

    /** Strength, skilled gear and light armor on the attacker's side. */
    public static float outgoingBonus(LivingEntity attacker, boolean melee) {
        if (!DamageRules.active()) return 0.0F;
        DamageRules.Values values = DamageRules.values();
        float pool = 0.0F;
        MobEffectInstance effect = attacker.getEffect(MobEffects.DAMAGE_BOOST);
        if (DamageRules.strengthIsPercent() && effect != null) {
            // Example: with 0.1 per level, Strength II (amplifier 1) adds 0.2.
            pool += values.strengthPercent() * (effect.getAmplifier() + 1);
        }
        int skilled = 0;
        float armor = 0.0F;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = attacker.getItemBySlot(slot);
            skilled += enchant(stack, ModEnchantments.SKILLED);
            for (AttributeModifier modifier : AttributeValues
                    .modifiers(stack, slot)
                    .get(Attributes.ARMOR)) {
                // Only flat armor additions count toward the light-armor total; multiplier
                // modifiers are ignored.
                if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    armor = (float) (armor + modifier.amount());
                }
            }
        }
        pool += skilled * values.skilledPercent();
        // When the light-armor bonus is limited to players, mobs still get the Strength and
        // Skilled parts but not the light-armor part.
        if (!values.lightArmorPlayersOnly()
                || attacker instanceof Player) {
            pool += DamageRules.lightArmorBonus(armor);
        }
        return pool;
    }

    /** Tough/Hearty through attribute modifiers on the armor piece. */
    @SubscribeEvent
    public static void armorEnchantAttributes(ItemAttributeModifierEvent event) {
        if (!DamageRules.active()
                || !(event.getItemStack().getItem() instanceof ArmorItem armor)) return;
        // The group follows the armor's own slot, so the modifiers apply only while the piece is
        // worn there.
        EquipmentSlot slot = armor.getEquipmentSlot();
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        DamageRules.Values values = DamageRules.values();
        int tough = enchant(event.getItemStack(), ModEnchantments.TOUGH);
        int hearty = enchant(event.getItemStack(), ModEnchantments.HEARTY);
        if (tough > 0) {
            // Flat toughness: Tough III at 1.0 per level adds 3.
            event.addModifier(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                    id("tough", slot), tough * values.toughPerLevel(),
                    AttributeModifier.Operation.ADD_VALUE), group);
        }
        if (hearty > 0) {
            // Multiplies total max health: Hearty II at 0.05 per level gives 0.1, which as the
            // only such modifier scales max health by 1.1.
            event.addModifier(Attributes.MAX_HEALTH, new AttributeModifier(
                    id("hearty", slot), hearty * values.heartyPercent(),
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), group);
        }
    }

}
