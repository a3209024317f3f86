package com.velrivio.level;

import com.velrivio.config.BKConfig;
import com.velrivio.gear.GearLevel;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Read side of the player stats. Computes a player's PvP offence/defence from their current level
 * and the gear they hold and wear.
 */
public final class PlayerLevels {

    private PlayerLevels() {}

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Max gear level the player is eligible for at their current level: the highest milestone <= their level. */
    public static int checkpointFor(int playerLevel) {
        return RuneCurve.milestoneReached(playerLevel);
    }

    /** A player's level: their Minecraft XP level clamped to 1..maxLevel. */
    public static int levelOf(Player player) {
        // Vanilla XP level 0 still counts as level 1, so every lookup below sees at least 1;
        // levels above the curve cap are treated as the cap.
        return Math.max(1, Math.min(player.experienceLevel, RuneCurve.maxLevel()));
    }

    public static int checkpointOf(Player player) {
        return checkpointFor(levelOf(player));
    }

    /**
     * Whether any held or worn item is over-levelled for this player. Gated by gearLevelRequirements.
     */
    public static boolean isOverLevelled(Player player) {
        // With gear requirements switched off, nothing is ever over-levelled, so offence and
        // defence always use the blended formula.
        if (!BKConfig.COMMON.gearLevelRequirements.get()) return false;
        int playerLevel = levelOf(player);
        if (GearLevel.isOverLevel(player.getMainHandItem(), playerLevel)) return true;
        if (GearLevel.isOverLevel(player.getOffhandItem(), playerLevel)) return true;
        // Main hand and offhand are checked before armour; any single over-levelled item is
        // enough, so the scan stops at the first hit.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (GearLevel.isOverLevel(player.getItemBySlot(slot), playerLevel)) return true;
        }
        return false;
    }

    /** The forced level for over-levelled players: their level plus overLevelForcedOffset, never negative. */
    public static int forcedLevel(Player player) {
        // A negative offset lowers the forced level below the player's own level; clamping keeps
        // it from going below zero.
        return Math.max(0, levelOf(player) + BKConfig.COMMON.overLevelForcedOffset.get());
    }

    /**
     * Offence level for PvP: the held weapon's effective gear level blended with the player's level
     * by the configured offence weights. If the player is over-levelled for gear they hold or wear,
     * this returns the forced level instead. {@code assignIfMissing} is passed on to the gear level
     * lookup; pass {@code false} for read-only displays.
     */
    public static int computeOffence(Player player, boolean assignIfMissing) {
        return computeOffence(player, assignIfMissing, false);
    }

    /**
     * As {@link #computeOffence(Player, boolean)}; with {@code weaponAtOwnLevel} the held weapon is
     * ignored and the player's own level is used as the gear level. The over-levelled check still
     * applies first.
     */
    public static int computeOffence(Player player, boolean assignIfMissing, boolean weaponAtOwnLevel) {
        // The over-levelled check comes first, so even the own-level weapon option cannot escape
        // the forced level.
        if (isOverLevelled(player)) return forcedLevel(player);
        int playerLevel = levelOf(player);
        if (weaponAtOwnLevel) {
            return combine(playerLevel, playerLevel,
                    BKConfig.COMMON.offenceGearWeight.get(),
                    BKConfig.COMMON.offencePlayerWeight.get());
        }
        // The checkpoint caps how high the weapon's effective level may count; with an interval of
        // 10, a level 27 player gets checkpoint 20.
        int checkpoint = checkpointOf(player);
        int gearLevel = GearLevel.effectiveLevel(player.getMainHandItem(), playerLevel, checkpoint, assignIfMissing);
        return combine(gearLevel, playerLevel,
                BKConfig.COMMON.offenceGearWeight.get(),
                BKConfig.COMMON.offencePlayerWeight.get());
    }

    /**
     * Defence level for PvP: the average of the effective gear levels of the four armour slots,
     * blended with the player's level. If the player is over-levelled for gear they hold or wear,
     * this returns the forced level instead. Read-only callers should pass
     * {@code assignIfMissing=false}.
     */
    public static int computeDefence(Player player, boolean assignIfMissing) {
        if (isOverLevelled(player)) return forcedLevel(player);
        int playerLevel = levelOf(player);
        int checkpoint = checkpointOf(player);
        int sum = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = player.getItemBySlot(slot);
            // Empty slots still go through the effective-level lookup and still count toward the
            // divisor of four, so missing armour pulls the average down.
            sum += GearLevel.effectiveLevel(armor, playerLevel, checkpoint, assignIfMissing);
        }
        // Dividing as a double keeps fractional averages; for levels 10, 10, 10 and 11 this gives
        // 10.25, which combine then rounds up.
        double gearLevel = sum / (double) ARMOR_SLOTS.length;
        return combine(gearLevel, playerLevel,
                BKConfig.COMMON.defenceGearWeight.get(),
                BKConfig.COMMON.defencePlayerWeight.get());
    }

    /** Weighted blend of gear level and player level; rounded up and never negative. */
    public static int combine(double gearLevel, int playerLevel,
                              double gearWeight, double playerWeight) {
        // Example: gear 10.25 with weight 0.5 and player 20 with weight 0.5 gives 15.125, which
        // rounds up to 16. Weights that sum past 1 can push the result above both inputs.
        return Math.max(0, (int) Math.ceil(gearWeight * gearLevel + playerWeight * playerLevel));
    }

    /** The simple average of offence and defence. */
    public static double pvpRating(int offence, int defence) {
        return (offence + defence) / 2.0D;
    }
}
