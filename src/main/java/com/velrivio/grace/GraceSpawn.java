/*
 * Gives every player who logs in on the server side the starter Site of Grace, provided the config
 * flag is on. The block position is kept in overworld saved data under "bk_levels_grace". The
 * first login with no recorded position places the block and marks the data dirty. Later logins
 * reuse that position. If placement finds no ground, the position stays null and the next login
 * searches again. Only when discoverGrace returns true is the player's level data synced and a
 * gold chat message shown.
 */
package com.velrivio.grace;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.LevelData;
import com.velrivio.net.BKNetwork;
import com.velrivio.registry.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Places a single starter Site of Grace near world spawn and lets each joining player discover it. */
@EventBusSubscriber(modid = "bk_levels")
public final class GraceSpawn {

    private GraceSpawn() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Non-server players are skipped because the code below needs the player's server and its
        // saved data.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!BKConfig.COMMON.starterGraceEnabled.get()) return;

        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // computeIfAbsent loads the stored record if it exists and otherwise builds an empty Data,
        // so every login reads the same instance.
        Data data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Data::new, (tag, registries) -> Data.load(tag)), "bk_levels_grace");

        if (data.starterPos == null) {
            data.starterPos = place(overworld);
            data.setDirty();
        }
        if (data.starterPos == null) return;

        LevelData levels = LevelCapability.of(player);
        if (levels.discoverGrace(GlobalPos.of(Level.OVERWORLD, data.starterPos))) {
            BKNetwork.syncTo(player);
            player.displayClientMessage(Component.translatable("message.bk_levels.starter_grace",
                    data.starterPos.getX(), data.starterPos.getY(), data.starterPos.getZ()).withStyle(ChatFormatting.GOLD), false);
        }
    }

    private static BlockPos place(ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        // Searches square rings of columns spaced 6 blocks apart, from spawn itself out to ring 4,
        // which is 24 blocks away. Ring 0 checks 1 column, ring 1 checks 8 and ring 2 checks 16.
        for (int ring = 0; ring <= 4; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Cells inside the ring were already checked by smaller rings, so only the
                    // perimeter is visited.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos column = spawn.offset(dx * 6, 0, dz * 6);
                    BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                    BlockState at = level.getBlockState(surface);
                    // The surface block must be air and the block below must have a sturdy top
                    // face, so the grace sits on solid ground.
                    if (at.isAir() && level.getBlockState(surface.below()).isFaceSturdy(level, surface.below(), Direction.UP)) {
                        level.setBlock(surface, ModBlocks.SITE_OF_GRACE.get().defaultBlockState(), 3);
                        VelriVio.LOGGER.info("Starter Site of Grace placed at {}", surface.toShortString());
                        return surface.immutable();
                    }
                }
            }
        }
        VelriVio.LOGGER.warn("Could not find ground for the starter grace near {}", spawn.toShortString());
        return null;
    }

    /** Remembers the starter grace's position via a world-level saved data slot. */
    public static class Data extends SavedData {
        BlockPos starterPos;

        public static Data load(CompoundTag tag) {
            Data data = new Data();
            // A missing key leaves starterPos null, which mirrors save() omitting the key when no
            // position is known.
            if (tag.contains("StarterPos")) data.starterPos = BlockPos.of(tag.getLong("StarterPos"));
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            if (starterPos != null) tag.putLong("StarterPos", starterPos.asLong());
            return tag;
        }
    }
}
