// Stand-in for Minecraft's Minecraft: the client singleton holding the local player, level, screen, options and font.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    /** The level the local player is in (in this one-JVM host, the server level itself). */
    public Level level;
    public Screen screen;
    public Entity crosshairPickEntity;
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private ClientPacketListener connection;
    /** Client resources: the assets/ folders on the class path. */
    private ResourceManager resourceManager = Minecraft::openAsset;
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /** GUI-scaled window size: 1920 x 1080 at GUI scale 3. */
    private int guiWidth = 640;
    private int guiHeight = 360;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Closes the old screen, then opens the new one at the GUI size (its init builds its widgets). */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** Logs the local player in (its game mode and connection follow it), or out with null. */
    public void setPlayer(LocalPlayer player, Level level, ClientPacketListener connection) {
        this.player = player;
        this.level = level;
        this.connection = connection;
        this.gameMode = player == null ? null : new MultiPlayerGameMode(this);
        if (player == null) {
            this.screen = null;
            this.crosshairPickEntity = null;
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    private static BufferedReader openAsset(ResourceLocation location) throws IOException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }
}
