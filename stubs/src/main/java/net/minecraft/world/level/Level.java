// Stand-in for Minecraft's Level: a dimension's blocks (by chunk), entities, time, weather and spawn point; no simulation.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final Holder<Biome> biome;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;

    /** The stand-in host has no world generation, so one biome covers the whole level. */
    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess,
                    Holder<Biome> biome, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.biome = biome;
        this.isClientSide = isClientSide;
    }

    // --- identity ---------------------------------------------------------------------------

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /**
     * Always null in this stub unless a subclass overrides it; in Minecraft a server level returns
     * its server.
     */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    // --- time, weather, spawn ---------------------------------------------------------------

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    protected void setDayTimeValue(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One tick of time: the game clock always runs, the day clock only where the sun moves. */
    protected void tickTime() {
        gameTime++;
        // Minecraft also stops the day clock when the daylight-cycle game rule is off; no game
        // rule is read here.
        if (!dimensionType.hasFixedTime()) {
            dayTime++;
        }
    }

    /** Night is the dark part of the day cycle, from dusk (13000) to dawn (23000). */
    public boolean isNight() {
        if (dimensionType.hasFixedTime()) {
            return false;
        }
        // Minecraft derives night from sky darkness, which rain and thunder raise as well; here
        // the clock alone decides.
        long time = Math.floorMod(getDayTime(), 24000L);
        return time >= 13000L && time < 23000L;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    protected void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    /** The level's clocks, weather and spawn point, as a world keeps them between runs. */
    public CompoundTag saveLevelData() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("raining", raining);
        tag.putBoolean("thundering", thundering);
        tag.putLong("SpawnPos", sharedSpawnPos.asLong());
        tag.putFloat("SpawnAngle", sharedSpawnAngle);
        return tag;
    }

    public void loadLevelData(CompoundTag tag) {
        gameTime = tag.getLong("Time");
        dayTime = tag.getLong("DayTime");
        raining = tag.getBoolean("raining");
        thundering = tag.getBoolean("thundering");
        sharedSpawnPos = BlockPos.of(tag.getLong("SpawnPos"));
        sharedSpawnAngle = tag.getFloat("SpawnAngle");
    }

    // --- chunks and blocks --------------------------------------------------------------------

    public abstract ChunkSource getChunkSource();

    /** Loads the chunk; with no world generation a new chunk starts empty. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return getChunkSource().getChunk(chunkX, chunkZ, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunkSource().hasChunk(chunkX, chunkZ);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft answers void air outside the build range, not plain air.
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Sets the state; false when outside the build range or nothing changed. The old block is told it
     * was removed, a block entity is made for an entity block, and the new block is told it was placed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored: no neighbour updates, client sync or lighting work
        // follow, unlike Minecraft.
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        LevelChunk chunk = getChunkAt(at);
        BlockState old = chunk.setBlockState(at, state, false);
        if (old == state) {
            return false;
        }
        if (!isClientSide) {
            old.onRemove(this, at, state, false);
            state.onPlace(this, at, old, false);
        }
        BlockEntity blockEntity = getBlockEntity(at);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(at, state);
            if (blockEntity != null) {
                chunk.setBlockEntity(blockEntity);
            }
        }
        return true;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) {
            chunk.removeBlockEntity(pos);
        }
    }

    /** The position just above the column's top block of this heightmap kind. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getChunkAt(pos).getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** True when no colliding block overlaps the box (blocks with collision fill their whole cube here). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        int minX = (int) Math.floor(box.minX);
        int minY = (int) Math.floor(box.minY);
        int minZ = (int) Math.floor(box.minZ);
        int maxX = (int) Math.ceil(box.maxX) - 1;
        int maxY = (int) Math.ceil(box.maxY) - 1;
        int maxZ = (int) Math.ceil(box.maxZ) - 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty() && new AABB(pos).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // --- sound (nothing is heard on the stand-in host) ----------------------------------------

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    // --- entities ---------------------------------------------------------------------------

    /** Adds the entity unless it is removed, already present, or a join listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        Entity present = entities.get(entity.getUUID());
        if (entity.isRemoved() || present != null && isLive(present)) {
            return false;
        }
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes the entity out of this level without removing it from the game (as when it changes dimension). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    private boolean isLive(Entity entity) {
        return !entity.isRemoved() && entity.level() == this;
    }

    /** The entities in this level, dropping any that were removed or moved to another level. */
    protected List<Entity> liveEntities() {
        entities.values().removeIf(entity -> !isLive(entity));
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : liveEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            // Spectators count here; Minecraft's overload without a filter leaves them out.
            if (entity != except && entity.getBoundingBox().intersects(box)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public abstract List<? extends Player> players();

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
