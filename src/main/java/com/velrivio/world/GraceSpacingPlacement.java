/*
 * Thins grace placements to at most one chunk per square cell that is spacing chunks wide. That
 * chunk is picked from a random stream seeded only by the world seed and the cell coordinates, so
 * every chunk in a cell agrees on the same choice without any shared state. An unloaded config
 * lets every position through, while disabled grace worldgen blocks all of them.
 */
package com.velrivio.world;

import com.velrivio.config.BKConfig;
import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Allows at most one grace position per grid cell of {@code graceSpacing}
 * chunks.
 *
 * <p>The chosen chunk within its cell is derived from the world seed and the
 * cell coordinates, so it can be recomputed exactly.
 */
public class GraceSpacingPlacement extends PlacementModifier {
    public static final MapCodec<GraceSpacingPlacement> CODEC = MapCodec.unit(GraceSpacingPlacement::new);

    private static final long SALT = 0x9E3779B97F4A7C15L;

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        if (!BKConfig.SPEC.isLoaded()) {
            return Stream.of(pos);
        }
        if (!BKConfig.COMMON.graceWorldgen.get()) {
            return Stream.empty();
        }
        int spacing = BKConfig.COMMON.graceSpacing.get();
        // Capping separation at spacing - 1 keeps wander at least 1. With spacing 10 and
        // separation 4, wander is 6, so the chosen chunk lies 0 to 5 chunks into the cell on each
        // axis.
        int separation = Math.min(BKConfig.COMMON.graceSeparation.get(), spacing - 1);
        int wander = Math.max(1, spacing - separation);

        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        // floorDiv sends negative chunks to the right cell: chunk -1 with spacing 10 falls in cell
        // -1, not 0.
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);

        // A fresh generator is used in place of the supplied random so the outcome depends only on
        // the seed and the cell, not on the order of calls.
        WorldgenRandom worldgenRandom = new WorldgenRandom(new LegacyRandomSource(0L));
        worldgenRandom.setLargeFeatureWithSalt(context.getLevel().getSeed() + SALT, cellX, cellZ, 0);
        int chosenX = cellX * spacing + worldgenRandom.nextInt(wander);
        int chosenZ = cellZ * spacing + worldgenRandom.nextInt(wander);

        return chunkX == chosenX && chunkZ == chosenZ ? Stream.of(pos) : Stream.empty();
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModPlacements.GRACE_SPACING.get();
    }
}
