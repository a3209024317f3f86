/*
 * Registers the mod's items under the "bk_levels" namespace through one deferred register, so each
 * holder resolves only after registration has run. The seven upgrade stones are kept as an ordered
 * list of holders. tierOf and stoneOfTier convert between an item and its 1-based position in that
 * list, so the list order defines each stone's tier.
 */
package com.velrivio.registry;

import com.velrivio.flask.FlaskItem;
import com.velrivio.item.ClassStoneItem;
import com.velrivio.item.KnowledgeDraughtItem;
import com.velrivio.item.ReturnBoneItem;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "bk_levels");

    public static final DeferredHolder<Item, Item> CLASS_STONE = ITEMS.register("class_stone", ClassStoneItem::new);
    public static final DeferredHolder<Item, Item> RETURN_BONE = ITEMS.register("return_bone",
            () -> new ReturnBoneItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    /** The upgrade-stone ladder, tiers 1..7. */
    public static final DeferredHolder<Item, Item> STONE_1 = ITEMS.register("upgrade_stone_1", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> STONE_2 = ITEMS.register("upgrade_stone_2", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> STONE_3 = ITEMS.register("upgrade_stone_3", () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredHolder<Item, Item> STONE_4 = ITEMS.register("upgrade_stone_4", () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredHolder<Item, Item> STONE_5 = ITEMS.register("upgrade_stone_5", () -> new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, Item> STONE_6 = ITEMS.register("upgrade_stone_6", () -> new Item(new Item.Properties().rarity(Rarity.RARE)));
    /**
     * The top tier always renders with the enchantment glint, because the anonymous subclass
     * returns true from isFoil for every stack.
     */
    public static final DeferredHolder<Item, Item> STONE_7 = ITEMS.register("upgrade_stone_7",
            () -> new Item(new Item.Properties().rarity(Rarity.EPIC)) {
                @Override public boolean isFoil(ItemStack stack) { return true; }
            });

    public static final DeferredHolder<Item, Item> KNOWLEDGE_DRAUGHT = ITEMS.register("knowledge_draught",
            () -> new KnowledgeDraughtItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, Item> ESTUS_FLASK = ITEMS.register("estus_flask", FlaskItem::new);

    /** Number of upgrade-stone tiers. */
    public static final int TIERS = 7;

    /**
     * Builds a new immutable list in tier order on each call; index i holds tier i + 1.
     */
    public static List<DeferredHolder<Item, Item>> stones() {
        return List.of(STONE_1, STONE_2, STONE_3, STONE_4, STONE_5, STONE_6, STONE_7);
    }

    /** The tier (1..7) of a stone item, or 0 if it isn't a stone. */
    public static int tierOf(Item item) {
        List<DeferredHolder<Item, Item>> all = stones();
        for (int i = 0; i < all.size(); i++) {
            // Compares by identity against each resolved holder, so registration must already be
            // complete. Example: STONE_3's item matches at i = 2 and gives tier 3, while any other
            // item, null included, falls through to 0.
            if (all.get(i).get() == item) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The stone item for a tier (1..7), or null if out of range. */
    public static Item stoneOfTier(int tier) {
        // Tier 4 reads index 3 (STONE_4), while tiers 0, 8 or below 1 yield null instead of
        // throwing. TIERS has to match the size of stones() for the bounds check and the list to
        // agree.
        return (tier >= 1 && tier <= TIERS) ? stones().get(tier - 1).get() : null;
    }
}
