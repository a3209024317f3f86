package com.velrivio.grace;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The invisible seat a player rests on at a grace. It has no physics and no saved state, and it
 * removes itself as soon as nobody sits on it.
 */
public class GraceSeatEntity extends Entity {
    public GraceSeatEntity(EntityType<? extends GraceSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setInvisible(true);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards; the client copy goes when the server removes it.
        if (!level().isClientSide() && !isVehicle()) {
            discard();
        }
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // The entity type is noSave, so there is nothing to read or write.
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
