// The start: does FML's and the server's part of running the mod on the stand-in host, in one JVM.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.epicfightaddon.PoiseMod;
import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import io.redspace.ironsspellbooks.IronsSpellbooks;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import tictim.paraglider.ParagliderMod;
import xaero.map.WorldMap;
import yesman.epicfight.main.EpicFightMod;

/**
 * Settings (system properties): {@code bk.world} the world folder (default {@code run/world}; the config
 * goes in {@code config/} beside it), {@code bk.permission} the player's permission level (default 4),
 * {@code bk.mods} the comma-separated mod ids that ModList reports as present (none by default); the start constructs
 * the stand-in of each such mod that has one, so that it registers what that mod registers.
 * Each line of standard input runs as a command of the player; what the player is told is printed.
 */
public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");
    private static final String MOD_DESCRIPTOR = "META-INF/neoforge.mods.toml";

    private static ModContainer container;
    private static IEventBus modBus;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Commands commands = new Commands();
    private final PrintStream out;

    public static void main(String[] args) throws Exception {
        Path world = Paths.get(System.getProperty("bk.world", "run/world"));
        Main main = start(world, Integer.getInteger("bk.permission", 4), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                LOGGER.error("Reading standard input failed", e);
            }
            lines.add("\0");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            main.tick();
            // Lines run as they come until the next tick is due.
            String line;
            while ((line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS)) != null) {
                if (line.equals("\0")) {
                    main.stop();
                    return;
                }
                main.run(line);
            }
        }
    }

    /** Boots the mod once per JVM, then starts a server on the world folder with one logged-in player. */
    public static Main start(Path world, int permission, PrintStream out) throws IOException {
        // The mod boots only once per JVM, so the config folder comes from the first world folder
        // given, and later starts with another world reuse it.
        if (container == null) boot(world.toAbsolutePath().getParent().resolve("config"));
        return new Main(world, permission, out);
    }

    /** FML's part: the buses, the mod's construction, its subscribers, registration, config and set-up. */
    private static void boot(Path configDir) throws IOException {
        modBus = BusBuilder.builder().build();
        // A single container, bk_levels, stands for every @Mod class found on the class path,
        // while FML gives each mod a container under its own id.
        container = new ModContainer("bk_levels");
        Items.AIR.getClass(); // the vanilla items are registered before the mod's
        List<Class<?>> mods = new ArrayList<>();
        for (String name : modClasses()) {
            Class<?> type;
            try {
                type = Class.forName(name, false, Main.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Could not load {}", name, e);
                continue;
            }
            if (type.isAnnotationPresent(Mod.class)) mods.add(type);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        // The other mods that the setting declares, each constructed by its stand-in as FML constructs a mod.
        Map<String, BiConsumer<IEventBus, ModContainer>> otherMods = Map.of("irons_spellbooks", IronsSpellbooks::new,
                "epicfight", EpicFightMod::new, "paraglider", ParagliderMod::new, "epicfight_poise", PoiseMod::new,
                "xaeroworldmap", WorldMap::new);
        List<ModContainer> containers = new ArrayList<>(List.of(container));
        otherMods.forEach((id, mod) -> {
            if (!ModList.get().isLoaded(id)) return;
            ModContainer other = new ModContainer(id);
            mod.accept(modBus, other);
            containers.add(other);
        });
        for (Class<?> mod : mods) {
            try {
                mod.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct " + mod.getName(), e);
            }
        }
        // RegisterEvent is posted only for these registries, in this order, while FML posts one
        // for every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.ARMOR_MATERIAL,
                BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB,
                BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }
        EntityAttributeModificationEvent attributes = modBus.post(new EntityAttributeModificationEvent());
        for (Map.Entry<EntityType<?>, Map<Holder<Attribute>, Double>> type : attributes.getAdded().entrySet()) {
            type.getValue().forEach((attribute, base) -> DefaultAttributes.add(type.getKey(), attribute, base));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModContainer each : containers) {
            for (ModConfig config : each.getConfigs()) {
                config.load(configDir);
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        // Both the common and the client set-up run in this one JVM. FML posts the client set-up
        // only on a client, and it stops loading when queued work fails rather than logging the
        // failure and going on.
        setUp(new FMLCommonSetupEvent());
        setUp(new FMLClientSetupEvent());
        for (Event event : List.of(new RegisterKeyMappingsEvent(), new RegisterGuiLayersEvent(),
                new EntityRenderersEvent.RegisterRenderers(), new RegisterMenuScreensEvent(),
                new ModelEvent.RegisterAdditional(), new RegisterClientExtensionsEvent(),
                new RegisterClientReloadListenersEvent(), new AddPackFindersEvent(PackType.SERVER_DATA))) {
            modBus.post(event);
        }
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent());
    }

    /** Posts a set-up event and runs the work it queued; a failure is logged and the start goes on. */
    private static void setUp(ParallelDispatchEvent event) {
        modBus.post(event);
        try {
            event.runEnqueuedWork();
        } catch (RuntimeException | LinkageError e) {
            LOGGER.error("Set-up work failed: {}", e.toString());
        }
    }

    /** The classes of the class-path entries that hold a mod descriptor, as FML finds its mods. */
    private static List<String> modClasses() throws IOException {
        List<String> names = new ArrayList<>();
        for (URL url : java.util.Collections.list(Main.class.getClassLoader().getResources(MOD_DESCRIPTOR))) {
            Path root;
            FileSystem jar = null;
            try {
                if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                    jar = FileSystems.newFileSystem(Paths.get(new URL(file).toURI()));
                    root = jar.getPath("/");
                } else {
                    root = Paths.get(url.toURI()).getParent().getParent();
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        ClassReader reader = new ClassReader(in);
                        if (annotated(reader)) names.add(reader.getClassName().replace('/', '.'));
                    }
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
        return names;
    }

    private static boolean annotated(ClassReader reader) {
        boolean[] found = {false};
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Any class carrying @Mod or @EventBusSubscriber is taken, whatever mod id the
                // annotation names.
                if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")
                        || descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) found[0] = true;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    /** The server's part: the overworld, the player loaded from the world folder and logged in, the commands. */
    private Main(Path world, int permission, PrintStream out) throws IOException {
        this.out = out;
        server = new MinecraftServer(world, 0L);
        ServerLifecycleHooks.setCurrentServer(server);
        // The data packs' tags, bound as the server does when it loads its data.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                server.registryAccess().registryOrThrow(Registries.STRUCTURE))) {
            bindTags(registry);
        }
        ServerLevel overworld = server.createLevel(Level.OVERWORLD, DimensionType.OVERWORLD);
        // Nothing generates the world: a floor of stone around the spawn stands in for it.
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) overworld.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        }
        overworld.setDefaultSpawnPos(new BlockPos(0, 64, 0), 0f);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        player = new ServerPlayer(server, overworld,
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        Path saved = playerFile();
        if (Files.isRegularFile(saved)) player.load(NbtIo.readCompressed(saved));
        else player.moveTo(0.5, 64, 0.5, 0f, 0f);
        player.setPermissionLevel(permission);
        player.setMessageListener(message -> out.println(message.text().getString()));
        server.getPlayerList().placeNewPlayer(player);
        LocalPlayer local = new LocalPlayer(player);
        Minecraft.getInstance().setPlayer(local, player.level(), new ClientPacketListener(this::run));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Binds the registry's tags from the data packs on the class path: data/<namespace>/tags/<registry>/<name>.json. */
    public static <T> void bindTags(Registry<T> registry) {
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        PackType.SERVER_DATA.readJson("tags/" + registry.key().location().getPath()).forEach((id, json) -> {
            List<Holder<T>> holders = tags.computeIfAbsent(TagKey.create(registry.key(), id), ignored -> new ArrayList<>());
            for (JsonElement value : json.getAsJsonArray("values")) {
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                // A #tag reference is skipped rather than expanded, and no replace flag is read,
                // so files of the same tag id from several packs add up; the server resolves
                // nested tags.
                if (!entry.startsWith("#")) registry.getHolder(ResourceLocation.parse(entry)).ifPresent(holders::add);
            }
        });
        registry.bindTags(tags);
    }

    private Path playerFile() {
        return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    /** One tick of the server, its levels and player, then of the client and its open screen. */
    public void tick() {
        server.tickServer(() -> true);
        // Only the Post events are posted, after the whole server tick, while NeoForge also posts
        // Pre events and fires both around each level's and each player's own tick.
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        for (Player each : List.copyOf(server.getPlayerList().getPlayers())) {
            each.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(each));
        }
        Minecraft.getInstance().player.syncFromServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Runs one command line as the player. */
    public int run(String line) {
        if (line.isBlank()) return 0;
        return commands.performPrefixedCommand(CommandSourceStack.forPlayer(player), line.trim());
    }

    public ServerPlayer player() {
        return player;
    }

    /** The mod bus, for posting what FML would post later (e.g. a config reload). */
    public static IEventBus modBus() {
        return modBus;
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return commands.getDispatcher();
    }

    /** Logs the client out, then saves the player and the levels' saved data into the world folder. */
    public void stop() throws IOException {
        Minecraft minecraft = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.gameMode, minecraft.player));
        minecraft.setPlayer(null, null, null);
        CompoundTag tag = new CompoundTag();
        player.saveWithoutId(tag);
        Files.createDirectories(playerFile().getParent());
        NbtIo.writeCompressed(tag, playerFile());
        server.getPlayerList().remove(player);
        server.saveEverything();
    }
}
