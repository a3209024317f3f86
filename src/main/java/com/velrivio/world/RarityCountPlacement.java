/*
 * Turns a tier's configured rarity into repeats of the incoming position: the rarity times the
 * iron baseline count, with the fractional part rolled against the supplied random for one extra
 * repeat. Nothing is emitted while the config is unloaded or ore generation is off. Any spreading
 * of the repeated positions is left to later modifiers in the chain.
 */
package com.velrivio.world;

import com.velrivio.config.BKConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * A configurable count: reads the tier's rarity, multiplies it by the
 * configured iron baseline count, and turns the fractional part into a chance
 * of one extra attempt.
 */
public class RarityCountPlacement extends PlacementModifier {
    public static final MapCodec<RarityCountPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(1, 7).fieldOf("tier").forGetter(placement -> placement.tier)
    ).apply(instance, RarityCountPlacement::new));

    private final int tier;

    public RarityCountPlacement(int tier) {
        this.tier = tier;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.generateOres.get()) {
            return Stream.empty();
        }
        // Example: a rarity of 0.5 with a baseline of 7 gives 3.5, so three repeats plus a 50%
        // chance of a fourth.
        double attempts = rarity() * BKConfig.COMMON.ironBaselineCount.get();
        int whole = (int) attempts;
        if (random.nextDouble() < attempts - whole) {
            whole++;
        }
        // A negative baseline makes attempts negative; the int cast truncates toward zero, and
        // this check then returns nothing.
        if (whole <= 0) {
            return Stream.empty();
        }
        return IntStream.range(0, whole).mapToObj(i -> pos);
    }

    private double rarity() {
        List<? extends Double> rarities = BKConfig.COMMON.oreRarities.get();
        // Tier is 1-based; a missing entry or a negative rarity counts as zero.
        if (tier < 1 || tier > rarities.size()) {
            return 0.0;
        }
        return Math.max(0.0, rarities.get(tier - 1));
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModPlacements.RARITY_COUNT.get();
    }
}
