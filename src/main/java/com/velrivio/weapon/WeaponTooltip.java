/*
 * Adds client tooltip lines to a hovered stack, reading the same profile and stat values as
 * WeaponEvents so the text agrees with combat. A stack with armor requirements gets only a
 * requirements line. Otherwise, a ranged item or a stack whose main-hand damage exceeds the
 * bare-hand base gets a class-and-tier line, then a scaling line and a requirements line when
 * those maps are non-empty. Each requirement is white when met and red when not.
 */
package com.velrivio.weapon;

import com.velrivio.config.BKConfig;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;
import com.velrivio.util.Blacklist;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Tooltip lines for weapon class, tier, scaling and requirements, and for armor
 * requirements, with unmet requirements shown in red.
 */
@EventBusSubscriber(modid = "bk_levels", value = Dist.CLIENT)
public final class WeaponTooltip {

    private WeaponTooltip() {}

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // The config may not be loaded yet when a tooltip is built.
        if (!BKConfig.SPEC.isLoaded()) {
            return;
        }
        if (!BKConfig.COMMON.weaponsEnabled.get() || !BKConfig.COMMON.weaponShowTooltip.get()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || Blacklist.isBlacklisted(stack)) {
            return;
        }
        // Ranged items get a tooltip even without damage above the base.
        boolean ranged = stack.getItem() instanceof ProjectileWeaponItem || WeaponProfiles.isGun(stack);

        Player player = event.getEntity();

        // Armor is checked first and returns early, so an armor piece never shows class, scaling
        // or strength lines, even if its damage is above the base.
        Map<Stat, Integer> armor = ArmorRequirements.of(stack);
        if (!armor.isEmpty()) {
            event.getToolTip().add(Component.translatable(
                "tooltip.bk_levels.weapon_requires",
                joinRequirements(armor, player, false)).withStyle(ChatFormatting.GRAY));
            return;
        }

        double damage = WeaponEvents.weaponDamage(stack);
        // 1.0 is the bare-hand base that weaponDamage adds, so a plain item resolves to exactly 1
        // and is skipped. A bow that also resolves to 1 still passes because of the ranged flag.
        if (damage <= 1.0 && !ranged) {
            return;
        }
        var profile = WeaponProfiles.of(stack, damage, WeaponEvents.weaponSpeed(stack));

        event.getToolTip().add(Component.translatable(
            "tooltip.bk_levels.weapon_kind",
            Component.translatable("weapon.bk_levels.class." + profile.weaponClass().id()),
            Component.translatable("weapon.bk_levels.tier." + profile.tier().id()))
            .withStyle(ChatFormatting.DARK_GRAY));

        if (!profile.scaling().isEmpty()) {
            event.getToolTip().add(Component.translatable(
                "tooltip.bk_levels.weapon_scaling", join(profile.scaling().grades()))
                .withStyle(ChatFormatting.GRAY));
        }
        if (!profile.requirements().isEmpty()) {
            event.getToolTip().add(Component.translatable(
                "tooltip.bk_levels.weapon_requires",
                joinRequirements(profile.requirements(), player, true))
                .withStyle(ChatFormatting.GRAY));
        }

        // Show the empty-offhand strength when the weapon reads strength and the
        // empty offhand raises it.
        if (player != null && (profile.requirements().containsKey(Stat.STRENGTH)
                || profile.scaling().grades().containsKey(Stat.STRENGTH))) {
            // used is the plain effective strength, and given adds the empty-offhand adjustment.
            // The line appears only when the adjustment raises the value, for example used 10 and
            // given 14, which prints both numbers.
            int used = Stats.effective(player, Stat.STRENGTH);
            int given = WeaponEvents.effectiveWeaponStat(player, Stat.STRENGTH);
            if (given > used) {
                event.getToolTip().add(Component.translatable(
                    "tooltip.bk_levels.empty_offhand_strength", used, given)
                    .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
    }

    private static MutableComponent join(Map<Stat, Scaling.Grade> grades) {
        MutableComponent line = Component.empty();
        boolean first = true;
        for (var entry : grades.entrySet()) {
            // The separator goes before every entry but the first, so one grade gives no dot and
            // three grades give two.
            if (!first) {
                line.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            }
            first = false;
            line.append(Component.literal(entry.getKey().shortName() + " ")
                    .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(entry.getValue().name())
                    .withStyle(colourOf(entry.getValue())));
        }
        return line;
    }

    private static MutableComponent joinRequirements(Map<Stat, Integer> requirements, Player player,
                                                     boolean gatesWeapon) {
        MutableComponent line = Component.empty();
        boolean first = true;
        for (var entry : requirements.entrySet()) {
            if (!first) {
                line.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            }
            first = false;
            // gatesWeapon picks the reading. Weapon requirements use effectiveWeaponStat, the
            // value meetsRequirements checks, while armor uses the plain effective stat, as
            // meetsArmor does. With a null player, every entry is shown as met.
            boolean met = player == null || (gatesWeapon
                ? WeaponEvents.effectiveWeaponStat(player, entry.getKey()) >= entry.getValue()
                : Stats.effective(player, entry.getKey()) >= entry.getValue());
            line.append(Component.literal(entry.getKey().shortName() + " " + entry.getValue())
                .withStyle(met ? ChatFormatting.WHITE : ChatFormatting.RED));
        }
        return line;
    }

    /** Display colour of a scaling grade. */
    private static ChatFormatting colourOf(Scaling.Grade grade) {
        // The switch expression has no default, so any grade added to Scaling.Grade needs a case
        // here or this stops compiling.
        return switch (grade) {
            case S -> ChatFormatting.GOLD;
            case A -> ChatFormatting.YELLOW;
            case B -> ChatFormatting.WHITE;
            case C -> ChatFormatting.GRAY;
            case D -> ChatFormatting.DARK_GRAY;
        };
    }
}
