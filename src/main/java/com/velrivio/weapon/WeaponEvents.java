package com.velrivio.weapon;

import com.velrivio.api.DamageBonuses;
import com.velrivio.compat.AttributeValues;
import com.velrivio.compat.ISBCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;
import com.velrivio.util.Blacklist;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ArrowNockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Server-side weapon handling:
 *
 * <ol>
 *   <li>{@link #rewriteAttributes}: replaces an item's main-hand damage and speed
 *       modifiers with single ADD_VALUE modifiers resolving to the profile's values.</li>
 *   <li>{@link #applyScaling}: scales a player's melee hits by the weapon's stat
 *       scaling through {@link DamageBonuses}, or cuts them when requirements are
 *       unmet; projectile hits use the factor stored on the projectile.</li>
 *   <li>{@link #warnUnmetArmor}: warns above the hotbar when equipped armor has
 *       unmet stat requirements.</li>
 * </ol>
 */
@EventBusSubscriber(modid = "bk_levels")
public final class WeaponEvents {

    /**
     * Static handlers only; never instantiated.
     */
    private WeaponEvents() {}

    /** Fixed id of the damage modifier written by this class. */
    private static final UUID DAMAGE_ID = UUID.fromString("6c8f2b1a-9d43-4e77-8f21-2f1b5a7c9e01");
    /** Fixed id of the speed modifier written by this class. */
    private static final UUID SPEED_ID = UUID.fromString("6c8f2b1a-9d43-4e77-8f21-2f1b5a7c9e02");

    /** Vanilla's bare-hand base attack damage. */
    private static final double BASE_ATTACK_DAMAGE = 1.0;
    /** Vanilla's default cadence: the value underneath an item's own speed modifiers. */
    private static final double BASE_ATTACK_SPEED = 4.0;

    @SubscribeEvent
    public static void rewriteAttributes(ItemAttributeModifierEvent event) {
        // Config values are read only once the spec is loaded; until then items pass through
        // unchanged.
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.weaponsEnabled.get()) {
            return;
        }
        var stack = event.getItemStack();
        if (stack.isEmpty() || Blacklist.isBlacklisted(stack)) {
            return;
        }
        // Items with no damage above the bare-hand base are left alone
        double damage = sum(event, Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE);
        double speed = sum(event, Attributes.ATTACK_SPEED, BASE_ATTACK_SPEED);
        // Checked after both sums are taken. Items at or below the bare-hand base of 1 keep their
        // modifiers untouched.
        if (damage <= BASE_ATTACK_DAMAGE) {return;}

        // Classify the item from its current damage and speed
        WeaponProfiles.Profile profile = WeaponProfiles.of(stack, damage, speed);
        double wanted = profile.damage();

        // The tolerance stops a rewrite when the profile already matches up to rounding. In that
        // case the item keeps its original modifiers.
        if (Math.abs(wanted - damage) > 1e-6) {
            // Drop every main-hand damage modifier
            event.removeIf(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE)
                    && entry.slot().test(EquipmentSlot.MAINHAND));
            // Base plus this modifier resolves to the profile damage
            event.addModifier(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                AttributeValues.id(DAMAGE_ID), wanted - BASE_ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        }

        // Normalise the attack speed for the weapon class
        double wantedSpeed = WeaponClass.normaliseSpeed(profile.weaponClass(), speed);
        // Speed is only swapped when normalisation changes it, so an already-normal item keeps its
        // own speed modifiers.
        if (Math.abs(wantedSpeed - speed) > 1e-6) {
            // Same swap for the cadence: remove the main-hand speed modifiers then add ours
            event.removeIf(e -> e.attribute().equals(Attributes.ATTACK_SPEED)
                    && e.slot().test(EquipmentSlot.MAINHAND));
            // Base plus this modifier resolves to the normalised speed
            event.addModifier(Attributes.ATTACK_SPEED, new AttributeModifier(
                AttributeValues.id(SPEED_ID), wantedSpeed - BASE_ATTACK_SPEED,
                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        }
    }

    /** Warns a player who equips armor whose stat requirements they do not meet. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void warnUnmetArmor(LivingEquipmentChangeEvent event) {
        // Only server-side players are warned.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }
        if (!BKConfig.COMMON.armorRequirements.get()) {
            return;
        }
        var worn = event.getTo();
        // Only armor put into an armor slot is worn; armor held in a hand is not.
        if (worn.isEmpty() || !(worn.getItem() instanceof ArmorItem) || !event.getSlot().isArmor()) {
            return;
        }
        // The true flag shows the message above the hotbar instead of in chat.
        if (!meetsArmor(player, worn)) {
            player.displayClientMessage(
                Component.translatable("message.bk_levels.armor_unmet").withStyle(ChatFormatting.RED),
                true);
        }
    }

    /** True when every armor requirement is met: one short stat is enough to fail. */
    public static boolean meetsArmor(Player player, ItemStack armor) {
        // Armor without requirements yields an empty map and always passes.
        for (var entry : ArmorRequirements.of(armor).entrySet()) {
            if (Stats.effective(player, entry.getKey()) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the modifiers as they stand in this event, including ones other listeners have already
     * added. Entries whose slot group covers the main hand count.
     */
    private static double sum(ItemAttributeModifierEvent event, Holder<Attribute> attribute, double base) {
        Collection<AttributeModifier> mods = event.getModifiers().stream()
            .filter(m -> m.attribute().equals(attribute) && m.slot().test(EquipmentSlot.MAINHAND))
            .map(ItemAttributeModifiers.Entry::modifier).toList();
        return attributeValue(mods, base);
    }

    /**
     * The value {@code modifiers} give on top of {@code base}, in vanilla order: every
     * flat ADD, then every MUL_BASE against that sum, then every MUL_TOTAL.
     */
    public static double attributeValue(Collection<AttributeModifier> modifiers, double base) {
        double result = base;
        for (var modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                result += modifier.amount();
            }
        }
        // Every ADD_MULTIPLIED_BASE multiplies this post-ADD snapshot, not each other. Example:
        // base 1, +5 add, 0.5 base-mult, 0.1 total-mult gives 6, then 9, then 9.9.
        double scaled = result;
        for (var modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                result += scaled * modifier.amount();
            }
        }
        for (var modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                result *= 1.0 + modifier.amount();
            }
        }
        return result;
    }

    /**
     * HIGHEST runs this before lower-priority listeners of the same event, so they see the scaled
     * amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void applyScaling(LivingIncomingDamageEvent event) {
        if (!BKConfig.COMMON.weaponsEnabled.get()) {return;}
        if (!(event.getSource().getEntity() instanceof Player player)) {return;}
        if (player.level().isClientSide) {return;}

        // Spell damage is not scaled by the held weapon.
        if (ISBCompat.isSpellDamage(event.getSource())) {return;}

        // Projectile hits use the factor stored on the projectile when it was fired.
        Entity direct = event.getSource().getDirectEntity();
        // Any hit not dealt directly by the player returns here, so a held melee weapon never
        // scales ranged or indirect damage.
        if (direct != player) {
            // The stored factor only counts when the owner and the recorded shooter are both this
            // player. Tags from another shooter leave the hit unchanged.
            if (direct instanceof Projectile projectile
                    && projectile.getOwner() == player
                    && projectile.getPersistentData().hasUUID("bk_levels:shooter")
                    && projectile.getPersistentData().getUUID("bk_levels:shooter").equals(player.getUUID())
                    && projectile.getPersistentData().contains("bk_levels:ranged_scaling")) {
                double factor = projectile.getPersistentData().getDouble("bk_levels:ranged_scaling");
                // A NaN or negative factor is ignored and the hit keeps its amount. Zero is
                // accepted and zeroes the hit.
                if (Double.isFinite(factor) && factor >= 0.0) {
                    event.setAmount((float) (event.getAmount() * factor));
                }
            }
            return;
        }

        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty() || Blacklist.isBlacklisted(weapon)) {return;}

        double damage = weaponDamage(weapon);
        // Empty hands and items at the bare-hand base are not scaled.
        if (damage <= BASE_ATTACK_DAMAGE) {
            return;
        }
        double speed = weaponSpeed(weapon);

        WeaponProfiles.Profile profile = WeaponProfiles.of(weapon, damage, speed);
        if (!meetsRequirements(player, profile)) {
            // Unmet requirements multiply the hit by the configured factor, warn on every hit, and
            // skip the scaling bonus.
            event.setAmount(event.getAmount() * (float) BKConfig.COMMON.unmetDamage.get().doubleValue());
            warn(player);
            return;
        }

        double multiplier = profile.scaling().multiplier(effectivePoints(player, profile), Stats.base());
        // Scaling only ever adds damage; a multiplier at or below 1 leaves the hit as it is.
        if (multiplier <= 1.0) {return;}

        float bonus = (float) scalingBonus(DamageBonuses.weaponScalingBasis(event, event.getAmount()),
            profile.damage(), multiplier);
        if (bonus > 0.0F) {
            event.setAmount(DamageBonuses.addWeaponScaling(event, event.getAmount(), bonus));
        }
    }

    /**
     * The flat add for one hit: {@code hit}, capped at the weapon's base damage, times
     * the multiplier's excess over 1. Zero when any input is not finite, so neither a
     * NaN nor an infinity reaches the amount.
     */
    public static double scalingBonus(double hit, double baseDamage, double multiplier) {
        if (!Double.isFinite(hit) || !Double.isFinite(baseDamage) || !Double.isFinite(multiplier)) {
            return 0.0;
        }
        // Example: hit 10, base damage 7, multiplier 1.5 gives min(10, 7) × 0.5 = 3.5. A negative
        // hit or a multiplier below 1 gives 0.
        return Math.max(0.0, Math.min(hit, baseDamage)) * Math.max(0.0, multiplier - 1.0);
    }

    // ---------------------------------------------------------------- ranged

    /**
     * Stores the shooter and the launcher's scaling factor on an arrow fired by a
     * player, so the hit uses the values from the moment it was fired.
     */
    @SubscribeEvent
    public static void projectileLaunched(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide || !BKConfig.COMMON.weaponsEnabled.get()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.getOwner() instanceof Player player)) {
            return;
        }
        // Arrows that already carry a factor keep it. Persistent data is saved with the entity,
        // and the join event fires again when the arrow is loaded.
        if (arrow.getPersistentData().contains("bk_levels:ranged_scaling")) {
            return;
        }
        // Tridents extend AbstractArrow but are not tagged.
        if (arrow instanceof ThrownTrident) {
            return;
        }

        // The main hand wins when both hands hold a launcher.
        ItemStack weapon = player.getMainHandItem();
        if (!(weapon.getItem() instanceof ProjectileWeaponItem)) {
            weapon = player.getOffhandItem();
        }
        if (!(weapon.getItem() instanceof ProjectileWeaponItem) || Blacklist.isBlacklisted(weapon)) {
            return;
        }

        WeaponProfiles.Profile profile = WeaponProfiles.of(weapon,
            weaponDamage(weapon), weaponSpeed(weapon));
        // With unmet requirements, the unmet-damage factor is stored in place of the scaling. The
        // hit then multiplies by it.
        double ranged = meetsRequirements(player, profile)
            ? profile.scaling().multiplier(effectivePoints(player, profile), Stats.base())
            : BKConfig.COMMON.unmetDamage.get();
        arrow.getPersistentData().putDouble("bk_levels:ranged_scaling", ranged);
        arrow.getPersistentData().putUUID("bk_levels:shooter", player.getUUID());
    }

    /**
     * The multiplier {@code player} gets with {@code weapon}: the scaling when the
     * requirements are met, the unmet-damage factor otherwise, and 1 when weapons are
     * disabled or the item is empty or blacklisted.
     */
    public static double scalingMultiplier(Player player, ItemStack weapon) {
        if (!BKConfig.COMMON.weaponsEnabled.get() || weapon.isEmpty() || Blacklist.isBlacklisted(weapon)) {
            return 1.0;
        }
        WeaponProfiles.Profile profile = WeaponProfiles.of(weapon, weaponDamage(weapon), weaponSpeed(weapon));
        return meetsRequirements(player, profile)
            ? profile.scaling().multiplier(effectivePoints(player, profile), Stats.base())
            : BKConfig.COMMON.unmetDamage.get();
    }

    @SubscribeEvent
    public static void nock(ArrowNockEvent event) {
        if (!BKConfig.COMMON.weaponsEnabled.get()) {
            return;
        }
        if (blocked(event.getEntity(), event.getBow())) {
            // Failing the nock stops the bow from being drawn.
            event.setAction(InteractionResultHolder.fail(event.getBow()));
        }
    }

    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickItem event) {
        if (!BKConfig.COMMON.weaponsEnabled.get()) {
            return;
        }
        if (blocked(event.getEntity(), event.getItemStack())) {
            // Cancelling stops the use of the item.
            event.setCanceled(true);
        }
    }

    /**
     * Only ranged kinds are stopped from being used below their requirements; an unmet
     * melee weapon still hits, at reduced damage.
     */
    private static boolean blocked(Player player, ItemStack weapon) {
        // Without a player there is nothing to check, so nothing is blocked.
        if (player == null || weapon.isEmpty() || Blacklist.isBlacklisted(weapon)) {
            return false;
        }
        WeaponProfiles.Profile profile = WeaponProfiles.of(weapon, weaponDamage(weapon), weaponSpeed(weapon));
        if (!profile.weaponClass().isRanged()) {
            return false;
        }
        if (meetsRequirements(player, profile)) {
            return false;
        }
        warn(player);
        return true;
    }

    private static void warn(Player player) {
        // Only the server sends the message.
        if (player.level().isClientSide) {
            return;
        }
        player.displayClientMessage(
            Component.translatable("message.bk_levels.weapon_unmet").withStyle(ChatFormatting.RED),
            true);
    }

    /** Effect points for each stat the weapon scales with. */
    private static Map<Stat, Integer> effectivePoints(Player player, WeaponProfiles.Profile profile) {
        // EnumMap keeps the stats in Stat declaration order.
        Map<Stat, Integer> points = new EnumMap<>(Stat.class);
        for (Stat stat : profile.scaling().grades().keySet()) {
            // Same stat value the requirement check uses.
            int displayed = effectiveWeaponStat(player, stat);
            points.put(stat, Stats.effectPoints(displayed));
        }
        return points;
    }

    /**
     * One stat as weapons read it, with the empty-offhand adjustment for strength.
     * Shared by the requirement check and the effect points.
     */
    public static int effectiveWeaponStat(Player player, Stat stat) {
        // Only strength receives the empty-offhand adjustment; other stats pass through with the
        // flag false.
        return Scaling.damageStat(Stats.effective(player, stat), stat == Stat.STRENGTH,
            player.getOffhandItem().isEmpty(), BKConfig.COMMON.emptyOffhandStrength.get());
    }

    /** True when every required stat is met; non-players always pass. */
    public static boolean meetsRequirements(LivingEntity entity, WeaponProfiles.Profile profile) {
        // No requirements passes any entity.
        if (profile.requirements().isEmpty()) {
            return true;
        }
        // Non-players skip the loop and always pass.
        if (entity instanceof Player player) {
            for (var entry : profile.requirements().entrySet()) {
                if (effectiveWeaponStat(player, entry.getKey()) < entry.getValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The stack's main-hand attack damage, including the bare-hand base. */
    public static double weaponDamage(ItemStack weapon) {
        return attributeValue(
            AttributeValues.modifiers(weapon, EquipmentSlot.MAINHAND).get(Attributes.ATTACK_DAMAGE),
            BASE_ATTACK_DAMAGE);
    }

    /** The stack's main-hand attack speed, including the default base. */
    public static double weaponSpeed(ItemStack weapon) {
        return attributeValue(
            AttributeValues.modifiers(weapon, EquipmentSlot.MAINHAND).get(Attributes.ATTACK_SPEED),
            BASE_ATTACK_SPEED);
    }
}
