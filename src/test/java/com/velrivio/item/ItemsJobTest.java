/*
 * Covers the Knowledge Draught: brewing it from an upgrade stone, drinking it for experience, the
 * brewing recipe's accepted inputs and the mod's creative tab. Brewing is exercised by posting
 * PotionBrewEvent.Pre over a list that plays the stand's slots, with the ingredient last, and by
 * reading the recipe the mod adds on RegisterBrewingRecipesEvent. awkward() builds the only potion
 * input the recipe accepts. Each test runs inside its own Session on a fresh directory.
 */
package com.velrivio.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.compat.ItemData;
import com.velrivio.registry.ModBlocks;
import com.velrivio.registry.ModItems;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.starterweapon.StarterWeaponItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.event.brewing.PotionBrewEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** §9: a stone brewed into a Knowledge Draught, drunk for experience. */
class ItemsJobTest {
    @TempDir
    Path dir;

    /**
     * An ordinary potion item carrying awkward contents; the second test shows that water contents
     * are refused.
     */
    private static ItemStack awkward() {
        ItemStack bottle = new ItemStack(Items.POTION);
        bottle.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.AWKWARD));
        return bottle;
    }

    @Test
    void aStoneBrewsADraughtOfItsTierThatIsDrunkForExperience() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // Two stones, so the count falling to 1 proves exactly one is used per brew.
            ItemStack stone = new ItemStack(ModItems.STONE_4.get(), 2);
            // Slot 0 holds a plain glass bottle, which is not an awkward potion and is left alone;
            // the last slot is the ingredient.
            List<ItemStack> stand = new ArrayList<>(List.of(new ItemStack(Items.GLASS_BOTTLE), awkward(), awkward(), stone));
            // one stone turns the first awkward potion into a tier-4 draught and stops the vanilla brew
            assertTrue(NeoForge.EVENT_BUS.post(new PotionBrewEvent.Pre(stand)).isCanceled());
            assertSame(ModItems.KNOWLEDGE_DRAUGHT.get(), stand.get(1).getItem());
            assertTrue(stand.get(2).is(Items.POTION));
            assertEquals(1, stone.getCount());

            // The draught goes into the main hand, since drinking acts on the hand it is used from
            // and leaves the bottle there.
            player.setItemSlot(EquipmentSlot.MAINHAND, stand.get(1));
            int score = player.getScore();
            stand.get(1).getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            // After 31 ticks nothing is granted yet, and the 32nd finishes the drink, so the
            // drinking time is 32 ticks.
            s.tick(31);
            assertEquals(score, player.getScore());
            s.tick(1);
            // xpPerStoneTier[3] = 80, and the bottle is left
            assertEquals(score + 80, player.getScore());
            assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
        }
    }

    @Test
    void theBrewingRecipeTakesAwkwardPotionsAndStonesOnly() {
        try (Session s = new Session(dir)) {
            // Takes the first recipe from the builder, so the mod's recipe must be the first one
            // registered.
            IBrewingRecipe recipe = NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent()).getBuilder().recipes().get(0);
            ItemStack water = new ItemStack(Items.POTION);
            water.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
            assertTrue(recipe.isInput(awkward()));
            assertFalse(recipe.isInput(water));
            assertFalse(recipe.isIngredient(new ItemStack(Items.DIAMOND)));
            // For each tier 1 to 7 the stone's id ends in its tier and the draught records that
            // tier under DraughtTier in the VelriVio data; for example, upgrade_stone_4 brews a
            // draught with DraughtTier 4.
            for (int tier = 1; tier <= 7; tier++) {
                ItemStack stone = new ItemStack(ModItems.stoneOfTier(tier));
                assertEquals("bk_levels:upgrade_stone_" + tier, BuiltInRegistries.ITEM.getKey(stone.getItem()).toString());
                ItemStack out = recipe.getOutput(awkward(), stone);
                assertSame(ModItems.KNOWLEDGE_DRAUGHT.get(), out.getItem());
                assertEquals(tier, ItemData.root(out, "VelriVio").getInt("DraughtTier"));
            }
            // A valid stone is not enough; a water input yields an empty stack.
            assertTrue(recipe.getOutput(water, new ItemStack(ModItems.STONE_1.get())).isEmpty());
            // a brew without a stone is left to vanilla
            List<ItemStack> stand = new ArrayList<>(List.of(awkward(), awkward(), awkward(), new ItemStack(Items.DIAMOND)));
            // With no stone the event stays uncancelled and the first awkward potion is untouched,
            // leaving the brew to vanilla.
            assertFalse(NeoForge.EVENT_BUS.post(new PotionBrewEvent.Pre(stand)).isCanceled());
            assertTrue(stand.get(0).is(Items.POTION));
        }
    }

    @Test
    void theCreativeTabListsTheModsItems() {
        try (Session s = new Session(dir)) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("bk_levels", "main"));
            // The tab's contents must be built before its display items can be read.
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
            List<String> ids = tab.getDisplayItems().stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
            // every item the mod registers, once: stones, draught, bone, orb, flask, grace, 14 ores, 3 weapons, 43 armour pieces
            List<String> registered = Stream.of(ModItems.ITEMS.getEntries(), ModBlocks.BLOCK_ITEMS.getEntries(),
                    StarterWeaponItems.ITEMS.getEntries(), StarterArmor.ALL).flatMap(Collection::stream)
                    .map(holder -> holder.getId().toString()).sorted().toList();
            // Sorting both lists ignores order, but a missing or duplicated item still makes them
            // differ.
            assertEquals(registered, ids.stream().sorted().toList());
            // 7 stones + draught, bone, orb, flask and grace (5) + 14 ores + 3 weapons + 43 armour
            // pieces = 72.
            assertEquals(72, ids.size());
        }
    }
}
