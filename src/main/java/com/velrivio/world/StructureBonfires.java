/*
 * Puts one site of grace beside each tagged structure start. Chunk loads hand work to the server
 * thread, which queues each unrecorded start under a key, together with four candidate columns and
 * a deadline. Once a second the level tick takes up to eight of the oldest entries, drops those
 * already recorded or past their deadline, and tries their columns in order. A successful
 * placement records the key in EncounterData so the start is never queued again, while a failed
 * one goes to the back of the queue.
 */
package com.velrivio.world;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;
import com.velrivio.grace.EncounterData;
import com.velrivio.registry.ModBlocks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Places a site of grace just outside each structure in the
 * {@code bonfire_structures} tag, once per structure.
 *
 * <p>Chunk loads only queue candidate spots; the queue is worked through a
 * handful of entries a second on the server thread.
 */
@EventBusSubscriber(modid = "bk_levels")
public final class StructureBonfires {
    private static final TagKey<Structure> STRUCTURES = TagKey.create(Registries.STRUCTURE, VelriVio.id("bonfire_structures"));

    /** A structure still waiting for its flame: four candidate spots, a deadline. */
    private record Pending(int[][] columns, long expires) {
    }

    /**
     * Holds one queue per level in insertion order, oldest first; the weak keys let an unloaded
     * level and its queue be collected.
     */
    private static final Map<ServerLevel, LinkedHashMap<String, Pending>> PENDING =
            new WeakHashMap<>();

    private StructureBonfires() {
    }

    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        // defer to the server thread instead of touching the world during the chunk load
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            level.getServer().execute(() -> collect(level, chunk));
        }
    }

    private static void collect(ServerLevel level, LevelChunk chunk) {
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.structureBonfires.get()) {
            return;
        }
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        EncounterData data = EncounterData.get(level);
        LinkedHashMap<String, Pending> pending = PENDING.computeIfAbsent(level, lvl -> new LinkedHashMap<>());
        chunk.getAllStarts().forEach((structure, start) -> {
            if (!start.isValid() || !registry.getHolderOrThrow(registry.getResourceKey(structure).orElseThrow()).is(STRUCTURES)) {
                return;
            }
            // The structure id plus its start chunk identifies one start, so the same start seen
            // on repeated chunk loads is queued only once.
            String key = registry.getKey(structure) + "@" + start.getChunkPos().toLong();
            if (data.hasStructure(key) || pending.containsKey(key)) {
                return;
            }
            BoundingBox bounds = start.getBoundingBox();
            // Candidates sit three blocks beyond the bounding box at the middle of each side.
            // Example: a box spanning x 10..30 and z 0..20 gives (7, 10), (33, 10), (20, -3) and
            // (20, 23).
            int[][] points = {
                    {bounds.minX() - 3, (bounds.minZ() + bounds.maxZ()) / 2},
                    {bounds.maxX() + 3, (bounds.minZ() + bounds.maxZ()) / 2},
                    {(bounds.minX() + bounds.maxX()) / 2, bounds.minZ() - 3},
                    {(bounds.minX() + bounds.maxX()) / 2, bounds.maxZ() + 3}
            };
            // bounded: an abandoned entry gives up within five minutes anyway;
            // evict the oldest as a hard cap so a pathological world can't grow it
            if (pending.size() >= 256) {
                pending.remove(pending.keySet().iterator().next());
            }
            // 6000 ticks is five minutes at the normal 20 ticks a second, counted from the moment
            // the start was queued.
            pending.put(key, new Pending(points, level.getGameTime() + 6000L));
        });
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.getGameTime() % 20L != 0L
                || !BKConfig.SPEC.isLoaded()) {
            return;
        }
        if (!BKConfig.COMMON.structureBonfires.get()) {
            // Turning the option off drops the level's whole queue, so turning it back on only
            // queues starts from chunks loaded after that.
            PENDING.remove(level);
            return;
        }
        LinkedHashMap<String, Pending> pending = PENDING.get(level);
        if (pending == null || pending.isEmpty()) {
            return;
        }
        EncounterData data = EncounterData.get(level);
        // The count is fixed before the loop, so an entry requeued at the back is not seen twice
        // in one pass: with three entries that all fail, each is still tried exactly once.
        int count = Math.min(8, pending.size());
        for (int i = 0; i < count; i++) {
            String key = pending.keySet().iterator().next();
            Pending attempt = pending.remove(key);
            if (data.hasStructure(key) || attempt.expires < level.getGameTime()) {
                continue; // already has a bonfire, or expired
            }
            if (!place(level, data, key, attempt.columns)) {
                // no suitable spot yet — requeue at the back and retry later
                pending.put(key, attempt);
            }
        }
    }

    private static boolean place(ServerLevel level, EncounterData data, String key, int[][] columns) {
        for (int[] column : columns) {
            // Only x and z matter here; the heightmap lookup supplies the height.
            BlockPos base = new BlockPos(column[0], 0, column[1]);
            // Columns whose chunk is not loaded at full status are skipped instead of being
            // loaded, and the entry tries again on a later pass.
            if (!level.hasChunkAt(base) || !level.getChunkAt(base).getFullStatus().isOrAfter(FullChunkStatus.FULL)) {
                continue;
            }
            // top of the column, ignoring leaves
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
            BlockState floor = level.getBlockState(pos.below());
            if (!level.getWorldBorder().isWithinBounds(pos)
                    || !level.getBlockState(pos).isAir()
                    || !level.getBlockState(pos.above()).isAir()
                    || !level.getFluidState(pos).isEmpty()
                    || !floor.isFaceSturdy(level, pos.below(), Direction.UP)
                    || floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.CAMPFIRE)
                    || floor.is(Blocks.SOUL_CAMPFIRE) || floor.is(Blocks.CACTUS)) {
                continue;
            }
            // Flag 3 updates neighbours and sends the change to clients; the key is recorded only
            // if the block actually changed.
            if (level.setBlock(pos, ModBlocks.SITE_OF_GRACE.get().defaultBlockState(), 3)) {
                data.recordStructure(key, pos.asLong());
                return true;
            }
        }
        return false;
    }
}
