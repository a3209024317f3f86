// Stand-in for Minecraft's MinecraftServer: holds the levels by dimension, the player list and the task queue, and counts ticks.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.Structure;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final Path worldPath;
    private final long worldSeed;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CompoundTag levelData;

    /**
     * A server for the world in that folder (null keeps everything in memory). Its data-driven
     * registries hold the biomes its levels use, no structures, since nothing generates here, and
     * the enchantments of the data packs on the class path.
     */
    public MinecraftServer(@Nullable Path worldPath, long worldSeed) {
        this.worldPath = worldPath;
        this.worldSeed = worldSeed;
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        for (String name : new String[] {"plains", "nether_wastes", "the_end"}) {
            Registry.register(biomes, ResourceLocation.withDefaultNamespace(name), new Biome());
        }
        Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(biomes, structures, enchantments()));
        this.levelData = readLevelData();
    }

    /** Each data/<namespace>/enchantment/<name>.json on the class path, as its data pack defines it. */
    private static Registry<Enchantment> enchantments() {
        Registry<Enchantment> registry = new Registry<>(Registries.ENCHANTMENT);
        PackType.SERVER_DATA.readJson("enchantment").forEach((id, json) -> {
            JsonElement description = json.get("description");
            Registry.register(registry, id, new Enchantment(description.isJsonObject()
                    ? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
                    : Component.literal(description.getAsString()), json.get("max_level").getAsInt()));
        });
        return registry;
    }

    private CompoundTag readLevelData() {
        if (worldPath == null || !Files.isRegularFile(worldPath.resolve("level.dat"))) {
            return new CompoundTag();
        }
        try {
            return NbtIo.readCompressed(worldPath.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + worldPath.resolve("level.dat"), e);
        }
    }

    /** Makes the level for this dimension (with its clocks, weather and spawn from level.dat) and adds it to the server. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        ServerLevel level = new ServerLevel(this, dimension, dimensionType);
        String key = dimension.location().toString();
        if (levelData.getCompound("Dimensions").contains(key)) {
            level.loadLevelData(levelData.getCompound("Dimensions").getCompound(key));
        }
        levels.put(dimension, level);
        return level;
    }

    @Nullable
    public Path getWorldPath() {
        return worldPath;
    }

    public long getWorldSeed() {
        return worldSeed;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** Queues the task for the server thread; queued tasks run at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; a task that throws is logged and the rest still run. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        }
    }

    /** One server tick: queued tasks run and every level ticks. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        runAllTasks();
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick(hasTimeLeft);
        }
    }

    /** Writes each level's clocks, weather and spawn to level.dat and its changed saved data to the world folder. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        if (worldPath == null) {
            return;
        }
        CompoundTag dimensions = new CompoundTag();
        for (ServerLevel level : levels.values()) {
            dimensions.put(level.dimension().location().toString(), level.saveLevelData());
        }
        levelData.put("Dimensions", dimensions);
        try {
            Files.createDirectories(worldPath);
            NbtIo.writeCompressed(levelData, worldPath.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + worldPath.resolve("level.dat"), e);
        }
    }
}
