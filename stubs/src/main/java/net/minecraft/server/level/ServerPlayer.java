// Stand-in for Minecraft's ServerPlayer: the server side of a player (server, connection, respawn point, travel, stats, cloning).
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps the stats and permission level on the player itself and opens menus straight into this
 * JVM's client, where Minecraft keeps stats and permissions on the server and sends packets to
 * open menus.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Set by whoever connects the player; null until then. */
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    /**
     * Every player starts at level 4, unlike Minecraft, which takes the level from the server's
     * operator list.
     */
    private int permissionLevel = 4;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    @Nullable
    private RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    // --- game mode and permissions ----------------------------------------------------------

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    // --- respawn point ----------------------------------------------------------------------

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    /** Sets (or with a null position clears) the respawn point. */
    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !(pos.equals(respawnPosition) && dimension.equals(respawnDimension))) {
            sendSystemMessage(net.minecraft.network.chat.Component.translatable("block.minecraft.set_spawn"));
        }
        respawnPosition = pos.immutable();
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    // --- travel -----------------------------------------------------------------------------

    /** Moves the player, into another level if needed (then PlayerChangedDimensionEvent is posted). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        ServerLevel from = serverLevel();
        if (level == from) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        from.removeEntity(this);
        moveTo(x, y, z, yRot, xRot);
        level.addFreshEntity(this);
        setLevel(level);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
    }

    // --- menus ------------------------------------------------------------------------------

    /** Opens the menu after writing its extra client data (kept in {@link #lastMenuData()}). */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        OptionalInt id = openMenu(provider);
        // The buffer stays here for the local client, unlike NeoForge, which sends the extra data
        // to the client with the open-screen packet.
        lastMenuData = id.isPresent() ? buf : null;
        return id;
    }

    /** Opens the menu; this player's client, when it is the one in this JVM, shows the screen registered for it. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        Minecraft minecraft = Minecraft.getInstance();
        if (id.isPresent() && minecraft.player != null && minecraft.player.getUUID().equals(getUUID())) {
            MenuScreens.open(containerMenu, provider.getDisplayName());
        }
        return id;
    }

    /** The extra data written for the last menu opened with a data writer, for building the client's menu. */
    @Nullable
    public RegistryFriendlyByteBuf lastMenuData() {
        return lastMenuData;
    }

    // --- statistics -------------------------------------------------------------------------

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.merge(stat, amount, (a, b) -> (int) Math.min(Integer.MAX_VALUE, (long) a + b));
    }

    @Override
    public void resetStat(Stat<?> stat) {
        stats.put(stat, 0);
    }

    // --- cloning and saving -----------------------------------------------------------------

    /**
     * Takes over what survives from the old player: everything when {@code keepEverything} (returning from
     * the End), otherwise the respawn point and the attachments marked copyOnDeath.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // Without keepEverything, no inventory or experience carries over here, unlike Minecraft,
        // which also copies them when the keepInventory game rule is on or the old player is a
        // spectator.
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            foodData = old.getFoodData();
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
            setScore(old.getScore());
            getAttributes().assignAllValues(old.getAttributes());
            for (var effect : old.getActiveEffects()) {
                addEffect(new net.minecraft.world.effect.MobEffectInstance(effect));
            }
        }
        getAbilities().instabuild = old.getAbilities().instabuild;
        permissionLevel = old.permissionLevel;
        // Stats are copied because this stub keeps them on the player, while Minecraft's server
        // keeps each player's counter across respawns.
        stats.putAll(old.stats);
        respawnPosition = old.respawnPosition;
        respawnDimension = old.respawnDimension;
        respawnAngle = old.respawnAngle;
        respawnForced = old.respawnForced;
        copyAttachmentsFrom(old, registryAccess(), !keepEverything);
        if (keepEverything && old.getPersistentData() != null) {
            getPersistentData().merge(old.getPersistentData().copy());
        } else if (old.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
    }

    /** The part of the persistent data that survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("SpawnX") && tag.contains("SpawnY") && tag.contains("SpawnZ")) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("SpawnDimension"));
            respawnDimension = dim == null ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, dim);
        }
    }
}
