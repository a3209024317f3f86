/*
 * Server-side helpers that place and remove bloodstain markers. rememberSafe records the player's
 * current spot whenever they stand on ground that passes the safe test. drop looks for a spot near
 * the player first, then near that remembered spot, then near the overworld spawn, and spawns a
 * BloodstainEntity there while recording the runes in BloodstainData. losePrevious removes the
 * earlier marker and its record. The search for a spot is done by find, which scans outward ring
 * by ring and tests each candidate with safe.
 */
package com.velrivio.bloodstain;

import com.velrivio.config.BKConfig;
import com.velrivio.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Bloodstains {
    private Bloodstains() {}

    public static void rememberSafe(ServerPlayer player) {
        // Does nothing when the bloodstains config option is off or the player is not on the
        // ground, so a mid-air position is never recorded.
        if (!BKConfig.COMMON.bloodstains.get() || !player.onGround()) return;
        BlockPos position = player.blockPosition();
        if (!safe(player.serverLevel(), position)) return;
        BloodstainData.get(player.serverLevel()).rememberSafe(player.getUUID(),
                player.level().dimension().location().toString(), position.asLong());
    }

    public static void losePrevious(ServerPlayer player) {
        BloodstainData data = BloodstainData.get(player.serverLevel());
        CompoundTag old = data.stain(player.getUUID());
        if (old != null) {
            ResourceLocation dim = ResourceLocation.tryParse(old.getString("Dim"));
            // tryParse gives null for a malformed id and getLevel gives null for a dimension that
            // does not exist. In either case the marker entity is left alone, but the record is
            // still cleared below.
            ServerLevel level = dim == null ? null : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (level != null && old.hasUUID("Marker")) {
                Entity entity = level.getEntity(old.getUUID("Marker"));
                // The instanceof check leaves alone any other kind of entity with that UUID.
                // getEntity only finds loaded entities; a marker that is not loaded discards
                // itself on its next tick, because the record is gone by then.
                if (entity instanceof BloodstainEntity) entity.discard();
            }
        }
        data.clear(player.getUUID());
    }

    public static boolean drop(ServerPlayer player, long runes) {
        // Nothing to drop counts as success.
        if (runes <= 0L) return true;
        ServerLevel level = player.serverLevel();
        BlockPos anchor = find(level, player.blockPosition());
        BloodstainData data = BloodstainData.get(level);
        if (anchor == null) {
            CompoundTag safe = data.safe(player.getUUID());
            if (safe != null) {
                ResourceLocation dim = ResourceLocation.tryParse(safe.getString("Dim"));
                ServerLevel safeLevel = dim == null ? null : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
                if (safeLevel != null) {
                    BlockPos remembered = BlockPos.of(safe.getLong("Pos"));
                    // Loads the chunk so that find reads the real blocks around the remembered
                    // spot.
                    safeLevel.getChunkAt(remembered);
                    anchor = find(safeLevel, remembered);
                    // The stain moves to the remembered dimension only when a spot was found
                    // there; otherwise level stays the player's.
                    if (anchor != null) level = safeLevel;
                }
            }
        }
        if (anchor == null) {
            level = player.server.overworld();
            // Last resort: a spot near the overworld spawn point.
            anchor = find(level, level.getSharedSpawnPos());
        }
        // false means no spot was found anywhere and no stain was placed.
        if (anchor == null) return false;

        BloodstainEntity stain = new BloodstainEntity(ModEntities.BLOODSTAIN.get(), level);
        stain.setOwner(player.getUUID());
        // Centred on the block, 0.8 above its floor.
        stain.setPos(anchor.getX() + 0.5, anchor.getY() + 0.8, anchor.getZ() + 0.5);
        // The record is written before spawning so the entity's first tick already finds itself
        // active. If the spawn fails, the record is removed again.
        data.replace(player.getUUID(), stain.getUUID(), level.dimension().location().toString(), runes);
        if (level.addFreshEntity(stain)) return true;
        data.clear(player.getUUID());
        return false;
    }

    @Nullable
    private static BlockPos find(ServerLevel level, BlockPos origin) {
        // Searches square rings of radius 0 to 4 around origin. Within each ring it tries each
        // depth dy from 0 to 8, checking dy blocks below before dy blocks above, so a nearer ring
        // always wins over a larger vertical offset. For example, radius 0 tries the origin, then
        // one block down, one block up, two down and so on, and radius 1 is tried only after all
        // of those.
        for (int radius = 0; radius <= 4; radius++) {
            for (int dy = 0; dy <= 8; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Skips inner cells already covered by smaller radii, leaving only the
                        // ring's border.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                        BlockPos ground = origin.offset(dx, dy == 0 ? 0 : -dy, dz);
                        if (safe(level, ground)) return ground;
                        if (dy > 0 && safe(level, origin.offset(dx, dy, dz))) return origin.offset(dx, dy, dz);
                    }
                }
            }
        }
        return null;
    }

    private static boolean safe(ServerLevel level, BlockPos position) {
        // Positions below the world floor or outside the world border are rejected before any
        // block is read.
        if (position.getY() < level.getMinBuildHeight() || !level.getWorldBorder().isWithinBounds(position)) return false;
        BlockState below = level.getBlockState(position.below()), at = level.getBlockState(position), above = level.getBlockState(position.above());
        // A spot passes when its own block and the block above have no collision shape, it holds
        // no fluid, and the block below has a sturdy top face and is not a magma block, campfire
        // or soul campfire.
        return at.getCollisionShape(level, position).isEmpty() && above.getCollisionShape(level, position.above()).isEmpty()
                && level.getFluidState(position).isEmpty()
                && below.isFaceSturdy(level, position.below(), Direction.UP)
                && !below.is(Blocks.MAGMA_BLOCK) && !below.is(Blocks.CAMPFIRE) && !below.is(Blocks.SOUL_CAMPFIRE);
    }
}
