/*
 * Registers the Site of Grace block and seven tiers of upgrade ore, each in a stone and a
 * deepslate form, with a BlockItem for every block in a second register. Static initialisers run
 * in source order, so each item registration follows the holder it reads. Blocks and items are
 * built only when the registries later call their suppliers, so the holders' get() must not be
 * used before then. allOres and oresOfTier give other code the ore holders, either all together or
 * grouped by tier.
 */
package com.velrivio.registry;

import com.velrivio.grace.SiteOfGraceBlock;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry holders for all custom blocks (the Site of Grace and the 14
 * upgrade ores).
 */
public final class ModBlocks {
    private ModBlocks() {
    }

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, "bk_levels");
    public static final DeferredRegister<Item> BLOCK_ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "bk_levels");

    /**
     * Hardness -1 makes the block unbreakable in survival, the very high resistance keeps
     * explosions from breaking it, and noLootTable means it never drops anything; it always gives
     * off light level 15.
     */
    public static final DeferredHolder<Block, Block> SITE_OF_GRACE = BLOCKS.register("site_of_grace", () ->
        new SiteOfGraceBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noLootTable().noOcclusion().lightLevel(state -> 15).sound(SoundType.AMETHYST)));

    static {
        // This sits after the SITE_OF_GRACE field because it reads that holder; get() runs only
        // inside the supplier, once the block has been registered.
        BLOCK_ITEMS.register("site_of_grace", () -> new BlockItem(SITE_OF_GRACE.get(), new Item.Properties().rarity(Rarity.EPIC)));
    }

    /**
     * The XP ranges rise with the tier, for example 1 to 3 for tier 1 and 12 to 16 for tier 7.
     * Only the tier 7 ores pass a light level, which is 9.
     */
    public static final DeferredHolder<Block, Block> ORE_1 = ore("upgrade_ore_1", false, 1, 3);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_1 = ore("deepslate_upgrade_ore_1", true, 1, 3);
    public static final DeferredHolder<Block, Block> ORE_2 = ore("upgrade_ore_2", false, 2, 5);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_2 = ore("deepslate_upgrade_ore_2", true, 2, 5);
    public static final DeferredHolder<Block, Block> ORE_3 = ore("upgrade_ore_3", false, 3, 7);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_3 = ore("deepslate_upgrade_ore_3", true, 3, 7);
    public static final DeferredHolder<Block, Block> ORE_4 = ore("upgrade_ore_4", false, 5, 9);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_4 = ore("deepslate_upgrade_ore_4", true, 5, 9);
    public static final DeferredHolder<Block, Block> ORE_5 = ore("upgrade_ore_5", false, 7, 11);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_5 = ore("deepslate_upgrade_ore_5", true, 7, 11);
    public static final DeferredHolder<Block, Block> ORE_6 = ore("upgrade_ore_6", false, 9, 13);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_6 = ore("deepslate_upgrade_ore_6", true, 9, 13);
    public static final DeferredHolder<Block, Block> ORE_7 = ore("upgrade_ore_7", false, 12, 16, 9);
    public static final DeferredHolder<Block, Block> DEEPSLATE_ORE_7 = ore("deepslate_upgrade_ore_7", true, 12, 16, 9);

    private static DeferredHolder<Block, Block> ore(String name, boolean deepslate, int minXp, int maxXp) {
        return ore(name, deepslate, minXp, maxXp, 0);
    }

    private static DeferredHolder<Block, Block> ore(String name, boolean deepslate, int minXp, int maxXp, int lightLevel) {
        // All properties are copied from vanilla iron ore or deepslate iron ore, so hardness,
        // sound and tool needs follow those blocks.
        BlockBehaviour.Properties base = deepslate ? BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE) : BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE);
        // A light level of 0 keeps the copied properties as they are instead of forcing light to
        // 0.
        BlockBehaviour.Properties props = lightLevel > 0 ? base.lightLevel(state -> lightLevel) : base;
        // UniformInt.of includes both bounds, so tier 1 drops between 1 and 3 XP, 3 included.
        DeferredHolder<Block, Block> block = BLOCKS.register(name, () -> new DropExperienceBlock(UniformInt.of(minXp, maxXp), props));
        // The item supplier resolves the block only when the item registry fires, by which time
        // the block exists.
        BLOCK_ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Returns fourteen holders, the stone form before the deepslate form within each tier.
     */
    public static List<DeferredHolder<Block, Block>> allOres() {
        return List.of(ORE_1, DEEPSLATE_ORE_1, ORE_2, DEEPSLATE_ORE_2, ORE_3, DEEPSLATE_ORE_3, ORE_4, DEEPSLATE_ORE_4, ORE_5, DEEPSLATE_ORE_5, ORE_6, DEEPSLATE_ORE_6, ORE_7, DEEPSLATE_ORE_7);
    }

    /**
     * Tiers 1 to 7 each give two suppliers, stone then deepslate; any other value, such as 0 or 8,
     * gives an empty list. The method references defer get(), so the lists can be built before
     * registration finishes.
     */
    public static List<Supplier<Block>> oresOfTier(int tier) {
        return switch (tier) {
            case 1 -> List.of(ORE_1::get, DEEPSLATE_ORE_1::get);
            case 2 -> List.of(ORE_2::get, DEEPSLATE_ORE_2::get);
            case 3 -> List.of(ORE_3::get, DEEPSLATE_ORE_3::get);
            case 4 -> List.of(ORE_4::get, DEEPSLATE_ORE_4::get);
            case 5 -> List.of(ORE_5::get, DEEPSLATE_ORE_5::get);
            case 6 -> List.of(ORE_6::get, DEEPSLATE_ORE_6::get);
            case 7 -> List.of(ORE_7::get, DEEPSLATE_ORE_7::get);
            default -> List.of();
        };
    }
}
