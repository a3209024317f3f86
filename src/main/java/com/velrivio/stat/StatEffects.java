/*
 * Turns a player's stat allocation into transient attribute modifiers: one per stat on the mod's
 * own stat attributes, plus derived bonuses. Vigor adds max health, Endurance adds Epic Fight
 * stamina and a proportional Paraglider max stamina gain, and Mind adds mana when enabled.
 * Optional attributes are looked up once and cached until invalidate() clears them. Every change
 * goes through apply(), which keys each modifier by a fixed UUID so repeated refresh() calls
 * replace modifiers rather than stack them. paragliderStaminaMaximum() gives the same Paraglider
 * gain to callers that read the maximum directly.
 */
package com.velrivio.stat;

import com.velrivio.VelriVio;
import com.velrivio.compat.AttributeValues;
import com.velrivio.compat.ParagliderCompat;
import com.velrivio.compat.PoiseStaminaCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.registry.ModAttributes;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Pushes allocations onto vanilla/Epic Fight attributes. */
public final class StatEffects {
    private StatEffects() {}

    // --- stat→attribute modifiers -------------------------------------------
    // We apply a *transient*, addition modifier per stat so the change is owned by BK
    // Levels and never persists into the save file. Each gets a stable per-stat UUID.
    private static final UUID[] ALLOCATION_IDS = new UUID[Stat.VALUES.length];
    /**
     * Fixed ids for the derived bonuses, kept apart from the per-stat ids so each bonus is
     * replaced on its own.
     */
    private static final UUID HEALTH_ID = UUID.fromString("bc1d5e3a-0f61-4a2e-9c17-2a1b7f000001");
    private static final UUID STAMINA_ID = UUID.fromString("bc1d5e3a-0f61-4a2e-9c17-2a1b7f000002");
    private static final UUID MANA_ID = UUID.fromString("bc1d5e3a-0f61-4a2e-9c17-2a1b7f000003");
    private static final UUID PARAGLIDER_STAMINA_ID = UUID.fromString("bc1d5e3a-0f61-4a2e-9c17-2a1b7f000004");

    static {
        for (Stat stat : Stat.VALUES) {
            // nameUUIDFromBytes yields a deterministic name-based UUID, so a stat maps to the same
            // modifier id on every run and refresh() finds and replaces it.
            ALLOCATION_IDS[stat.ordinal()] = UUID.nameUUIDFromBytes(("bk_levels:stat:" + stat.id()).getBytes());
        }
    }

    // Resolved lazily on first use and cached.
    private static boolean staminaResolved;
    private static Attribute staminaAttribute;
    private static Attribute paragliderStaminaAttribute;
    private static boolean manaResolved;
    private static Attribute manaAttribute;

    private static Attribute staminaAttribute() {
        // The flag, not a null check, marks resolution, so an absent attribute is looked up only
        // once. The Paraglider attribute is resolved here too, which is why callers invoke this
        // before reading paragliderStaminaAttribute.
        if (!staminaResolved) {
            staminaResolved = true;
            staminaAttribute = BuiltInRegistries.ATTRIBUTE.get(
                ResourceLocation.fromNamespaceAndPath("epicfight", "stamina"));
            paragliderStaminaAttribute = BuiltInRegistries.ATTRIBUTE.get(
                ResourceLocation.fromNamespaceAndPath("paraglider", "max_stamina"));
            if (staminaAttribute != null) {
                VelriVio.LOGGER.info("Epic Fight found — Endurance will grant max stamina.");
            }
        }
        return staminaAttribute;
    }

    private static Attribute manaAttribute() {
        if (!manaResolved) {
            manaResolved = true;
            // An unparsable config value makes tryParse return null, which leaves Mind with no
            // mana bonus.
            ResourceLocation id = ResourceLocation.tryParse(BKConfig.COMMON.mindManaAttribute.get());
            manaAttribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
            if (manaAttribute != null) {
                VelriVio.LOGGER.info("Mind will grant mana through {}.", id);
            } else {
                VelriVio.LOGGER.info("No mana attribute found for Mind ({}); it stays a pure requirement stat.",
                    BKConfig.COMMON.mindManaAttribute.get());
            }
        }
        return manaAttribute;
    }

    /** Reset cached attribute lookups. */
    public static void invalidate() {
        // The next staminaAttribute() or manaAttribute() call redoes the registry and config
        // lookups.
        staminaResolved = false;
        staminaAttribute = null;
        paragliderStaminaAttribute = null;
        manaResolved = false;
        manaAttribute = null;
    }

    /** Recompute every stat attribute from the player's current allocation. */
    public static void refresh(Player player) {
        // Make sure the capability is attached before reading it.
        LevelCapability.of(player);

        // Each stat attribute gets the owned value (class base plus allocated points), not the
        // points above base; a total of 0 removes the modifier.
        for (Stat stat : Stat.VALUES) {
            int total = Stats.owned(player, stat);
            apply(player, ModAttributes.of(stat), ALLOCATION_IDS[stat.ordinal()],
                "bk_allocated_" + stat.id(), total, AttributeModifier.Operation.ADD_VALUE);
        }

        // Bonuses read the displayed value minus base, so equipment bonuses on stat attributes
        // count. This depends on the per-stat loop above having just updated those attributes.
        double vigor = Stats.effectPoints(player, Stat.VIGOR);
        // Example: a displayed Vigor of 15 with base 10 and 2.0 health per point gives 10 extra
        // max health.
        double health = vigor * BKConfig.COMMON.healthPerVigor.get();
        float before = player.getMaxHealth();
        apply(player, Attributes.MAX_HEALTH, HEALTH_ID, "bk_vigor",
            health, AttributeModifier.Operation.ADD_VALUE);
        // Max-health modifier owned by us; clamp current health down if it dropped.
        if (player.getMaxHealth() < before && player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }

        Attribute stamina = staminaAttribute();
        if (stamina != null) {
            double endurance = Stats.effectPoints(player, Stat.ENDURANCE);
            double staminaBonus = endurance * BKConfig.COMMON.staminaPerEndurance.get();
            // wrapAsHolder turns the cached raw Attribute back into the Holder that getAttribute
            // and apply expect.
            apply(player, BuiltInRegistries.ATTRIBUTE.wrapAsHolder(stamina), STAMINA_ID, "bk_endurance",
                staminaBonus, AttributeModifier.Operation.ADD_VALUE);
        }
        if (paragliderStaminaAttribute != null) {
            var paraglider = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(paragliderStaminaAttribute);
            var paragliderStamina = player.getAttribute(paraglider);
            if (paragliderStamina != null) {
                // Snapshot taken before the change, so a lowered maximum can pull current
                // Paraglider stamina down afterwards.
                double previous = paragliderStamina.getValue();
                // The gain is the fraction by which the Endurance modifier raises Epic Fight
                // stamina, so Paraglider stamina grows by the same fraction. Without the Epic
                // Fight attribute the gain is 0, and apply removes the modifier.
                double multiplier = EnduranceStamina.proportionalBonus(stamina == null ? null
                    : player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(stamina)),
                    AttributeValues.id(STAMINA_ID),
                    ResourceLocation.fromNamespaceAndPath("epicfight_poise", "max_stamina_floor"),
                    PoiseStaminaCompat.minimum());
                // ADD_MULTIPLIED_TOTAL scales the final value by 1 + multiplier; a gain of 0.25
                // turns 100 into 125.
                apply(player, paraglider, PARAGLIDER_STAMINA_ID, "bk_endurance_paraglider",
                    multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                if (paragliderStamina.getValue() < previous) ParagliderCompat.clampStamina(player);
            }
        }

        // When disabled, manaAttribute() is never resolved, so its lookup and log line are
        // skipped.
        if (BKConfig.COMMON.mindManaEnabled.get()) {
            var manaAttr = manaAttribute();
            if (manaAttr != null) {
                double mind = Stats.effectPoints(player, Stat.MIND);
                double manaBonus = mind * BKConfig.COMMON.manaPerMind.get();
                apply(player, BuiltInRegistries.ATTRIBUTE.wrapAsHolder(manaAttr), MANA_ID, "bk_mind",
                    manaBonus, AttributeModifier.Operation.ADD_VALUE);
            }
        }
    }

    /**
     * Paraglider's maximum stamina with Endurance applied, for the maxStamina mixin. The bonus is
     * the same relative gain refresh() puts on paraglider:max_stamina; when that attribute already
     * carries it, the original is returned unchanged, so the bonus never counts twice.
     */
    public static int paragliderStaminaMaximum(Player player, int original) {
        // Resolves paragliderStaminaAttribute as well.
        Attribute stamina = staminaAttribute();
        // If the refresh() modifier is present, the attribute value Paraglider reads already
        // includes the gain, so adding it again would double it.
        if (paragliderStaminaAttribute != null) {
            AttributeInstance paraglider = player.getAttribute(
                BuiltInRegistries.ATTRIBUTE.wrapAsHolder(paragliderStaminaAttribute));
            if (paraglider != null && paraglider.getModifier(AttributeValues.id(PARAGLIDER_STAMINA_ID)) != null) {
                return original;
            }
        }
        double multiplier = EnduranceStamina.proportionalBonus(stamina == null ? null
            : player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(stamina)),
            AttributeValues.id(STAMINA_ID),
            ResourceLocation.fromNamespaceAndPath("epicfight_poise", "max_stamina_floor"),
            PoiseStaminaCompat.minimum());
        // A non-positive original or no gain passes through unchanged.
        if (original <= 0 || multiplier <= 0) return original;
        // A maximum of 1000 with a gain of 0.5 gives 1500; the result never passes Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.round(original * (1.0 + multiplier)));
    }

    /** Create-or-update one of our transient modifiers, removing it when value is 0. */
    private static void apply(Player player, Holder<Attribute> attribute, UUID id, String name,
                              double value, AttributeModifier.Operation operation) {
        // Players without this attribute are skipped.
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(AttributeValues.id(id));
        if (existing != null) {
            // The operation is not compared because each id here is only ever used with one
            // operation.
            if (existing.amount() == value) {
                return; // unchanged
            }
            // The old modifier must go first, since an attribute instance refuses a second
            // modifier with the same id.
            instance.removeModifier(AttributeValues.id(id));
        }
        // A zero value leaves no modifier at all, so an unallocated stat or bonus carries nothing.
        if (value != 0.0D) {
            instance.addTransientModifier(new AttributeModifier(AttributeValues.id(id), value, operation));
        }
    }
}
