/*
 * A marker entity for a player's dropped runes, carrying its owner UUID as synced entity data. On
 * each server tick it checks BloodstainData and removes itself once the record no longer points at
 * its own UUID, which happens after a claim, a clear or a newer drop. The owner recovers the runes
 * either by touching it or by interacting with it. Both paths go through canCollect and then
 * recover, which claims the stored amount, pays it out through RuneBank and discards the entity.
 */
package com.velrivio.bloodstain;

import com.velrivio.level.RuneBank;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class BloodstainEntity extends Entity {
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(BloodstainEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public BloodstainEntity(EntityType<?> type, Level level) {
        super(type, level);
        // noPhysics keeps the marker where it was placed instead of letting it fall or be pushed.
        this.noPhysics = true;
    }

    public void setOwner(UUID owner) { this.entityData.set(OWNER, Optional.of(owner)); }
    @Nullable public UUID owner() { return this.entityData.get(OWNER).orElse(null); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(OWNER, Optional.empty()); }
    @Override public boolean isPickable() { return true; }
    /**
     * Returning false makes the marker ignore all damage.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public void tick() {
        super.tick();
        // Client copies stop here; only the server checks the record and handles pickup.
        if (!(level() instanceof ServerLevel server)) return;
        if (owner() == null || !BloodstainData.get(server).active(owner(), getUUID())) {
            discard();
            return;
        }
        // Because tickCount must be at least 10, a marker cannot be collected by touch during its
        // first ten ticks. The box is grown by 0.75 horizontally and 0.25 vertically, so a player
        // brushing past it still counts as touching.
        if (tickCount >= 10 && server.getPlayerByUUID(owner()) instanceof ServerPlayer player
                && getBoundingBox().inflate(0.75, 0.25, 0.75).intersects(player.getBoundingBox())
                && canCollect(player)) {
            recover(player);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Anyone but the owner, or an owner who is too far away or has no line of sight, gets
        // PASS, so the interaction falls through.
        if (!canCollect(player)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) recover(serverPlayer);
        // sidedSuccess gives the client a success result without any claim being made; only the
        // server instance reaches recover.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    private boolean canCollect(Player player) {
        return !isRemoved()
                && player.isAlive()
                && !player.isSpectator()
                && player.level() == level()
                && player.getUUID().equals(owner())
                && player.distanceToSqr(this) <= 16.0
                && player.hasLineOfSight(this);
    }

    private void recover(ServerPlayer player) {
        // claim returns 0 once the record no longer matches this entity, so a second pickup after
        // the first pays nothing.
        long runes = BloodstainData.get(player.serverLevel()).claim(owner(), getUUID());
        if (runes > 0L) {
            RuneBank.recover(player, runes);
            player.displayClientMessage(Component.translatable("message.bk_levels.runes_recovered", runes), true);
            level().playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 0.6F);
        }
        // Discards even when nothing was claimed, so a stale marker disappears when touched.
        discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only the owner is saved with the entity; the rune amount lives in BloodstainData.
        if (tag.hasUUID("Owner")) setOwner(tag.getUUID("Owner"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner() != null) tag.putUUID("Owner", owner());
    }
}
