package com.velrivio.item;

import com.velrivio.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.PotionBrewEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/**
 * Lets a brewing stand turn Rune Stones into Knowledge Draughts. Any tiered
 * {@link ModItems rune stone} becomes an ingredient that changes an awkward potion
 * into the draught of its rune's tier.
 *
 * One stone transmutes one awkward potion per brew cycle, not the whole row: the
 * {@link PotionBrewEvent.Pre} handler below transmutes just the first awkward potion
 * and cancels the rest of the brew.
 */
@EventBusSubscriber(modid = "bk_levels")
public final class StoneBrewHandler {

    /** The ingredient slot of a vanilla brewing stand. */
    private static final int INGREDIENT_SLOT = 3;

    private StoneBrewHandler() {}

    @SubscribeEvent
    public static void register(RegisterBrewingRecipesEvent event) {
        event.getBuilder().addRecipe(new IBrewingRecipe() {
            @Override
            public boolean isInput(ItemStack input) {
                // Only a plain awkward-potion bottle qualifies. Splash and lingering bottles, and
                // other potion contents, are rejected.
                return input.is(Items.POTION)
                        && input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.AWKWARD);
            }

            @Override
            public boolean isIngredient(ItemStack ingredient) {
                // A tier of 0 or less means the item is not a rune stone.
                return ModItems.tierOf(ingredient.getItem()) > 0;
            }

            @Override
            public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
                // Returns an empty stack for a mismatched pair so the stand produces nothing.
                if (!isInput(input) || !isIngredient(ingredient)) return ItemStack.EMPTY;
                // The draught's tier is taken from the stone, not from the input potion.
                return KnowledgeDraughtItem.of(new ItemStack(ModItems.KNOWLEDGE_DRAUGHT.get()), ModItems.tierOf(ingredient.getItem()));
            }
        });
    }

    /**
     * Transmute exactly one awkward potion per cycle, consuming one stone, then
     * cancel the vanilla brew so the other bottles stay untouched.
     */
    @SubscribeEvent
    public static void brewOneAtATime(PotionBrewEvent.Pre event) {
        ItemStack ingredient = event.getItem(INGREDIENT_SLOT);
        int tier = ModItems.tierOf(ingredient.getItem());
        // Non-stone ingredients fall through to vanilla brewing untouched.
        if (tier <= 0) return;
        for (int slot = 0; slot < 3; slot++) {
            ItemStack bottle = event.getItem(slot);
            if (!bottle.is(Items.POTION)
                    || !bottle.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.AWKWARD)) continue;
            // Slots 0 to 2 are the bottle slots. Only the first awkward potion found is converted.
            event.setItem(slot, KnowledgeDraughtItem.of(new ItemStack(ModItems.KNOWLEDGE_DRAUGHT.get()), tier));
            // shrink(1) consumes exactly one stone per converted bottle. The stack is then written
            // back so the stand sees the reduced count.
            ingredient.shrink(1);
            event.setItem(INGREDIENT_SLOT, ingredient);
            // Cancelling stops the vanilla brew, so the other bottles and the ingredient are not
            // processed again. If no bottle matched, nothing is cancelled.
            event.setCanceled(true);
            return;
        }
    }
}
