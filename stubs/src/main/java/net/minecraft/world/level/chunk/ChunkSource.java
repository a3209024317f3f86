// Stand-in for Minecraft's ChunkSource: the loaded chunks of a level; a chunk asked for with load=true is made (empty) when absent.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Keeps one chunk per packed chunk position; asking with load=true makes a new empty chunk, where
 * Minecraft would read or generate it.
 */
public class ChunkSource {
    private final Level level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    @Nullable
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null && load) {
            chunk = new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, false);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public List<LevelChunk> getLoadedChunks() {
        return new ArrayList<>(chunks.values());
    }
}
