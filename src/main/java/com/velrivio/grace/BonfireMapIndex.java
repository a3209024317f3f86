/*
 * Stores the positions of grace sites for one dimension as saved data, grouped into buckets keyed
 * by 256-block cell coordinates packed with ChunkPos.asLong. add and remove keep the buckets up to
 * date and mark the data dirty only when a position is actually added or removed. nearby reads
 * only the cells that cover the query radius. forPlayer then checks each result against the world
 * and removes any site whose block is gone.
 */
package com.velrivio.grace;

import com.velrivio.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Positions of grace sites. Sites are bucketed into 256-block cells so a
 * query only reads cells near the point — no dimension-wide scan.
 */
public final class BonfireMapIndex extends SavedData {
    public static final int RADIUS = 300;

    private final Map<Long, Set<BlockPos>> cells = new HashMap<>();

    public static BonfireMapIndex get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                BonfireMapIndex::new,
                (tag, registries) -> load(tag)), "bk_levels_bonfire_map");
    }

    private static long cell(int x, int z) {
        // floorDiv rounds negative coordinates down, so x = -1 falls in cell -1 rather than
        // sharing cell 0 with x = 0.
        return ChunkPos.asLong(Math.floorDiv(x, 256), Math.floorDiv(z, 256));
    }

    public void add(BlockPos pos) {
        // Set.add returns false for a duplicate, so adding a known site leaves the data clean;
        // immutable() stops a mutable position from changing inside the set.
        if (cells.computeIfAbsent(cell(pos.getX(), pos.getZ()), ignored -> new HashSet<>())
                .add(pos.immutable())) {
            setDirty();
        }
    }

    public void remove(BlockPos pos) {
        long cellPos = cell(pos.getX(), pos.getZ());
        Set<BlockPos> bucket = cells.get(cellPos);
        if (bucket != null && bucket.remove(pos)) {
            // Empty buckets are dropped so the map only holds cells that contain sites.
            if (bucket.isEmpty()) {
                cells.remove(cellPos);
            }
            setDirty();
        }
    }

    /** Sites within {@link #RADIUS} of the point, nearest first. */
    public List<BlockPos> nearby(double x, double z) {
        List<BlockPos> found = new ArrayList<>();
        // For x = 0 this spans floor(-300/256) = -2 to floor(300/256) = 1, so each axis covers
        // four cells and the query covers at most sixteen.
        int minCellX = (int) Math.floor((x - RADIUS) / 256.0);
        int maxCellX = (int) Math.floor((x + RADIUS) / 256.0);
        int minCellZ = (int) Math.floor((z - RADIUS) / 256.0);
        int maxCellZ = (int) Math.floor((z + RADIUS) / 256.0);
        for (int cx = minCellX; cx <= maxCellX; cx++) {
            for (int cz = minCellZ; cz <= maxCellZ; cz++) {
                for (BlockPos pos : cells.getOrDefault(ChunkPos.asLong(cx, cz), Set.of())) {
                    double dx = pos.getX() + 0.5 - x;
                    double dz = pos.getZ() + 0.5 - z;
                    // The cells form a square, so this squared-distance test from the block centre
                    // trims the results to a circle.
                    if (dx * dx + dz * dz <= (double) RADIUS * RADIUS) {
                        found.add(pos);
                    }
                }
            }
        }
        found.sort(Comparator.comparingDouble(pos -> {
            double dx = pos.getX() + 0.5 - x;
            double dz = pos.getZ() + 0.5 - z;
            return dx * dx + dz * dz;
        }));
        return found;
    }

    /**
     * The player's nearby sites in their dimension, pruning any in loaded
     * chunks that no longer hold a site block.
     */
    public static List<GlobalPos> forPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BonfireMapIndex index = get(level);
        List<GlobalPos> result = new ArrayList<>();
        for (BlockPos pos : index.nearby(player.getX(), player.getZ())) {
            LevelChunk chunk = level.getChunkSource()
                    .getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            // A chunk that is not loaded returns null, and its site is kept without a block check;
            // only loaded chunks can prune an entry.
            if (chunk == null || chunk.getBlockState(pos).is(ModBlocks.SITE_OF_GRACE.get())) {
                result.add(GlobalPos.of(level.dimension(), pos));
                if (result.size() == 4096) break;
            } else {
                // This is safe during the loop because nearby returned a separate list.
                index.remove(pos);
            }
        }
        return List.copyOf(result);
    }

    public static BonfireMapIndex load(CompoundTag tag) {
        BonfireMapIndex data = new BonfireMapIndex();
        for (long value : tag.getLongArray("Bonfires")) {
            data.add(BlockPos.of(value));
        }
        // Each add during loading marks the data dirty, so the flag is cleared to avoid saving
        // data that has not changed.
        data.setDirty(false);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return save(tag);
    }

    public CompoundTag save(CompoundTag tag) {
        // Only a flat array of packed positions is written, and load rebuilds the cells through
        // add.
        tag.putLongArray("Bonfires", cells.values().stream()
                .flatMap(Collection::stream).mapToLong(BlockPos::asLong).toArray());
        return tag;
    }
}
