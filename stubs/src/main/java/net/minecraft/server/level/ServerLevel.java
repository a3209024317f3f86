// Stand-in for Minecraft's ServerLevel: a server dimension with its saved data, structures, players and clock.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager;

    /** Saved data lives in the world folder's data/ (overworld) or dimensions/<namespace>/<path>/data/. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, server.registryAccess(), biomeFor(server, dimension), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.structureManager = new StructureManager(this);
        Path world = server.getWorldPath();
        Path data = null;
        if (world != null) {
            ResourceLocation id = dimension.location();
            data = dimension.equals(Level.OVERWORLD) ? world.resolve("data")
                    : world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
        }
        this.dataStorage = new DimensionDataStorage(data, server.registryAccess());
    }

    private static Holder<Biome> biomeFor(MinecraftServer server, ResourceKey<Level> dimension) {
        String name = dimension.equals(Level.NETHER) ? "nether_wastes" : dimension.equals(Level.END) ? "the_end" : "plains";
        Registry<Biome> biomes = server.registryAccess().registryOrThrow(Registries.BIOME);
        return biomes.getHolderOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)));
    }

    /**
     * The clocks, weather and spawn, the blocks that stand in the loaded chunks, as the game keeps its chunks,
     * and the entities, each through its own save (players, passengers and removed entities save nothing here).
     */
    @Override
    public CompoundTag saveLevelData() {
        CompoundTag tag = super.saveLevelData();
        ListTag blocks = new ListTag();
        for (LevelChunk chunk : chunkSource.getLoadedChunks()) {
            chunk.forEachBlock((pos, state) -> {
                CompoundTag block = new CompoundTag();
                block.putLong("Pos", pos.asLong());
                block.putString("Block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                blocks.add(block);
            });
        }
        tag.put("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity entity : liveEntities()) {
            CompoundTag saved = new CompoundTag();
            if (entity.save(saved)) entities.add(saved);
        }
        tag.put("Entities", entities);
        return tag;
    }

    /**
     * Puts the saved blocks back (with their block entities) without telling them they were placed, as loading a
     * chunk does, then adds the saved entities (with their passengers), each made by its type and loaded by itself.
     */
    @Override
    public void loadLevelData(CompoundTag tag) {
        super.loadLevelData(tag);
        ListTag blocks = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            BlockPos pos = BlockPos.of(blocks.getCompound(i).getLong("Pos"));
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blocks.getCompound(i).getString("Block")));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            getChunkAt(pos).setBlockState(pos, state, false);
            if (block instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
                if (blockEntity != null) getChunkAt(pos).setBlockEntity(blockEntity);
            }
        }
        ListTag entities = tag.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            EntityType.loadEntityRecursive(entities.getCompound(i), this, entity -> addFreshEntity(entity) ? entity : null);
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return server.getWorldSeed();
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** Every dimension but the overworld reads the overworld's clocks. */
    @Override
    public long getGameTime() {
        return dimension().equals(Level.OVERWORLD) ? super.getGameTime() : server.overworld().getGameTime();
    }

    @Override
    public long getDayTime() {
        return dimension().equals(Level.OVERWORLD) ? super.getDayTime() : server.overworld().getDayTime();
    }

    public void setDayTime(long dayTime) {
        setDayTimeValue(dayTime);
    }

    /** Sets the weather; the durations are not counted down (no weather cycle on the stand-in host). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setWeather(raining, thundering);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : liveEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * One level tick: the clocks advance and every entity but the players
     * (whom their connection ticks) is ticked. Tick events are posted by whoever drives the server.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        for (Entity entity : liveEntities()) {
            if (!(entity instanceof Player) && !entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
