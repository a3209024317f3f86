// Stand-in for Minecraft's ExperienceOrb: an entity carrying experience points.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Drops orbs worth {@code amount} in total at the position, split into orb-sized pieces. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = getExperienceValue(amount);
            amount -= value;
            // Each piece spawns a new orb here, while Minecraft first tries to merge the value
            // into a nearby orb of the same value.
            level.addFreshEntity(new ExperienceOrb(level, pos.x(), pos.y(), pos.z(), value));
        }
    }

    /** The largest orb size not above the amount. */
    public static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int size : sizes) {
            if (amount >= size) return size;
        }
        return 1;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        value = tag.getShort("Value");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Value", (short) Math.min(Short.MAX_VALUE, value));
    }
}
