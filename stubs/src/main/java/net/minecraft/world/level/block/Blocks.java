// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names (plus air and stone for levels), registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block IRON_ORE = register("iron_ore", BlockBehaviour.Properties.of().strength(3.0F, 3.0F));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore",
            BlockBehaviour.Properties.of().strength(4.5F, 3.0F));
    public static final Block MAGMA_BLOCK = register("magma_block",
            BlockBehaviour.Properties.of().strength(0.5F, 0.5F).lightLevel(state -> 3));
    public static final Block CAMPFIRE = register("campfire",
            BlockBehaviour.Properties.of().strength(2.0F, 2.0F).noOcclusion().lightLevel(state -> 15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire",
            BlockBehaviour.Properties.of().strength(2.0F, 2.0F).noOcclusion().lightLevel(state -> 10));
    public static final Block CACTUS = register("cactus", BlockBehaviour.Properties.of().strength(0.4F, 0.4F).noOcclusion());

    private Blocks() {
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        // Every entry is a plain Block here, unlike Minecraft, where campfires and cactus have
        // their own block classes and campfire light depends on being lit.
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
    }
}
