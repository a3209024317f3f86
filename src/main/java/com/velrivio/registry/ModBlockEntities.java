/*
 * Registers the block entity type for the site-of-grace block, so that block gets a
 * GraceBlockEntity created through its constructor.
 */
package com.velrivio.registry;

import com.velrivio.grace.GraceBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "bk_levels");

    /**
     * The supplier looks up ModBlocks.SITE_OF_GRACE only when the registry runs, so that block
     * must already be registered. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GraceBlockEntity>> SITE_OF_GRACE =
            BLOCK_ENTITIES.register("site_of_grace",
                    () -> BlockEntityType.Builder.of(GraceBlockEntity::new, ModBlocks.SITE_OF_GRACE.get()).build(null));
}
