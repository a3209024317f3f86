// Stand-in for Minecraft's ChunkAccess: a 16x16 column of block states plus the structure starts in it.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    private final int minBuildHeight;
    /** Non-air states by column (x & 15 | (z & 15) << 4), then by y. */
    private final Map<Integer, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
    }

    private static int column(int x, int z) {
        return (x & 15) | (z & 15) << 4;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(column(pos.getX(), pos.getZ()));
        BlockState state = column == null ? null : column.get(pos.getY());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int key = column(pos.getX(), pos.getZ());
        TreeMap<Integer, BlockState> column = columns.computeIfAbsent(key, k -> new TreeMap<>());
        BlockState old = state.isAir() ? column.remove(pos.getY()) : column.put(pos.getY(), state);
        if (column.isEmpty()) {
            columns.remove(key);
        }
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** Hands each non-air state of the chunk to the action, with its position. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        columns.forEach((column, states) -> states.forEach((y, state) -> action.accept(new BlockPos(
                (chunkPos.x << 4) + (column & 15), y, (chunkPos.z << 4) + (column >> 4)), state)));
    }

    /** The y just above the highest block of the column that counts for this heightmap, or the build floor. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(column(x, z));
        if (column != null) {
            for (Map.Entry<Integer, BlockState> entry : column.descendingMap().entrySet()) {
                if (type.isOpaque().test(entry.getValue())) {
                    return entry.getKey() + 1;
                }
            }
        }
        return minBuildHeight;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(starts);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }
}
