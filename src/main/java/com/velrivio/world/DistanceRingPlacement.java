/*
 * Filters one ore placement position by its horizontal distance from the level's shared spawn
 * point, using a per-ring minimum taken from the common config list. The position passes through
 * unchanged whenever no usable limit exists: the config is not loaded, the ring falls outside the
 * list, or the limit is zero or less. Otherwise the position is kept only when it lies at least
 * that far out.
 */
package com.velrivio.world;

import com.velrivio.config.BKConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Keeps a ring's ore out of the region within the ring's configured distance
 * of the world spawn.
 */
public class DistanceRingPlacement extends PlacementModifier {
    public static final MapCodec<DistanceRingPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(1, 7).fieldOf("ring").forGetter(placement -> placement.ring)
    ).apply(instance, DistanceRingPlacement::new));

    private final int ring;

    public DistanceRingPlacement(int ring) {
        this.ring = ring;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        List<? extends Integer> distances = BKConfig.SPEC.isLoaded() ? BKConfig.COMMON.oreRingDistances.get() : null;
        // Ring is 1-based, so ring 3 reads the third list entry; a list shorter than the ring
        // turns the filter off instead of failing.
        if (distances == null || this.ring < 1 || this.ring > distances.size()) {
            return Stream.of(pos);
        }
        int required = distances.get(this.ring - 1);
        if (required <= 0) {
            return Stream.of(pos);
        }
        ServerLevel level = context.getLevel().getLevel();
        BlockPos spawn = level.getSharedSpawnPos();
        double dx = pos.getX() - spawn.getX();
        double dz = pos.getZ() - spawn.getZ();
        // Squared distances avoid a square root, and the cast to double keeps required squared
        // from overflowing int. Example: required 100 and an offset of (60, 80) give 3600 + 6400 =
        // 10000, which is not below 10000, so a position exactly on the edge is kept.
        return dx * dx + dz * dz >= (double) required * required ? Stream.of(pos) : Stream.empty();
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModPlacements.DISTANCE_RING.get();
    }
}
