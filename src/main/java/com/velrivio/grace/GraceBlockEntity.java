/*
 * Block entity for the grace block, bound to the site-of-grace block entity type, whose render box
 * stretches far above the block.
 */
package com.velrivio.grace;

import com.velrivio.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class GraceBlockEntity extends BlockEntity {
    public GraceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SITE_OF_GRACE.get(), pos, state);
    }

    /** Render bounds reaching 1024 blocks above the grace, widened by one block. */
    public AABB getRenderBoundingBox() {
        // For a grace at y 64 the box runs from y 63 to 1090, and from one block below to two
        // blocks above the grace's x and z.
        return new AABB(worldPosition).expandTowards(0, 1024, 0).inflate(1.0);
    }
}
