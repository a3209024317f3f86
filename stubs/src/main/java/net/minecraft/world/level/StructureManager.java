// Stand-in for Minecraft's StructureManager: finds the structure starts of a level's loaded chunks that cover a position.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    /** Each structure with a valid start covering the position, with the start chunks of those starts. */
    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        Map<Structure, LongSet> found = new LinkedHashMap<>();
        for (LevelChunk chunk : level.getChunkSource().getLoadedChunks()) {
            for (Map.Entry<Structure, StructureStart> entry : chunk.getAllStarts().entrySet()) {
                StructureStart start = entry.getValue();
                if (start.isValid() && start.getBoundingBox().isInside(pos)) {
                    found.computeIfAbsent(entry.getKey(), key -> new LongOpenHashSet()).add(start.getChunkPos().toLong());
                }
            }
        }
        return found;
    }

    /** The valid start of this structure covering the position, or the invalid start. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (LevelChunk chunk : level.getChunkSource().getLoadedChunks()) {
            StructureStart start = chunk.getAllStarts().get(structure);
            if (start != null && start.isValid() && start.getBoundingBox().isInside(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
