package com.velrivio.gear;

import com.velrivio.config.BKConfig;
import com.velrivio.level.PlayerLevels;
import com.velrivio.level.RuneBank;
import com.velrivio.registry.ModItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;

/**
 * Anvil upgrading: combine a levelable item with rune stones to step its level up by
 * the configured gear level step. The anvil charges a fixed cost of one level for it.
 * Anvil upgrading is skipped entirely when {@code upgradeAtGraceOnly} is set.
 */
@EventBusSubscriber(modid = "bk_levels")
public final class AnvilEvents {

    /** Fixed experience level cost for an anvil action. */
    public static final int TOKEN_COST = 1;

    private AnvilEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void upgrade(AnvilUpdateEvent event) {
        // Returning without touching the event leaves the anvil to its normal behaviour, so no
        // upgrade output is offered at all.
        if (BKConfig.COMMON.upgradeAtGraceOnly.get()) return;

        ItemStack left = event.getLeft();   // gear
        ItemStack right = event.getRight(); // rune stones
        Player player = event.getPlayer();
        if (player == null || left.isEmpty() || right.isEmpty()) return;
        if (!GearLevel.isLevelable(left)) return;
        if (ModItems.tierOf(right.getItem()) == 0) return;

        int checkpoint = PlayerLevels.checkpointOf(player);
        int step = BKConfig.COMMON.gearLevelStep.get();
        int current = GearLevel.rawLevel(left);
        // An unstamped item is priced from the level it would enter at, so the first upgrade steps
        // up from that value rather than from zero.
        if (current == GearLevel.UNASSIGNED) current = GearLevel.entryLevelFor(left, checkpoint);

        int target = current + step;
        // Past the configured maximum the event is left alone and the anvil falls back to its
        // normal handling.
        if (target > BKConfig.COMMON.maxGearLevel.get()) return; // at the top
        // Unlike the max-level case, the output is cleared here, so an upgrade above the
        // checkpoint cannot be taken through normal anvil handling either.
        if (target > checkpoint) {
            // Above the player's checkpoint: clear the output so nothing can be taken.
            event.setOutput(ItemStack.EMPTY);
            return;
        }

        // The stone must be the exact rank this upgrade consumes.
        UpgradeCosts.Price price = UpgradeCosts.forTarget(target, GearLevel.isArmor(left));
        // A null price means the target is off the grid or the cost table is empty; a wrong tier
        // or too few stones leaves the event untouched too.
        if (price == null || !price.isPaidBy(right)) return;

        // The copy keeps the left stack unchanged while the anvil shows its preview.
        ItemStack output = left.copy();
        GearLevel.setLevel(output, target);
        // Record what was spent, in tier-one equivalents.
        GearLevel.addInvested(output, UpgradeCosts.tierOneValue(price.tier(), price.count()));
        event.setOutput(output);
        // Only the price's count is taken from the right slot; extra stones stay there.
        event.setMaterialCost(price.count()); // stones consumed
        event.setCost(TOKEN_COST);
    }

    @SubscribeEvent
    public static void charge(AnvilRepairEvent event) {
        Player player = event.getEntity();
        // Levels and runes are only changed on the server so they are not charged twice.
        if (player == null || player.level().isClientSide) return;
        if (!BKConfig.COMMON.flatCostAnvil.get()) return;
        if (player.getAbilities().instabuild) return; // creative skips levels and runes
        // Hand back the anvil's level cost; the flat rune price is charged instead.
        player.giveExperienceLevels(TOKEN_COST);
        RuneBank.charge(player, RuneBank.flatCost());
    }

    /** Whether the player can afford one anvil use, for gating the UI before the fact. */
    public static boolean affordable(Player player) {
        if (!BKConfig.COMMON.flatCostAnvil.get()) return true;
        return RuneBank.canAfford(player, RuneBank.flatCost());
    }
}
