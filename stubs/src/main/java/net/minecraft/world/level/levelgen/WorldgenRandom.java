// Stand-in for Minecraft's WorldgenRandom: a random reseeded from the world seed and a position, for repeatable placement.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private RandomSource randomSource;

    public WorldgenRandom(RandomSource randomSource) {
        this.randomSource = randomSource;
    }

    public void setSeed(long seed) {
        if (randomSource instanceof LegacyRandomSource legacy) {
            legacy.setSeed(seed);
        } else {
            randomSource = new LegacyRandomSource(seed);
        }
    }

    /** Seeds from the world seed, a salt and a chunk-grid cell, so the same cell always draws the same numbers. */
    public void setLargeFeatureWithSalt(long levelSeed, int regionX, int regionZ, int salt) {
        setSeed(regionX * 341873128712L + regionZ * 132897987541L + levelSeed + salt);
    }

    @Override
    public int nextInt(int bound) {
        return randomSource.nextInt(bound);
    }

    @Override
    public double nextDouble() {
        return randomSource.nextDouble();
    }
}
