// Stand-in for Waystones' WaystoneImpl: a plain waystone record.
package net.blay09.mods.waystones.core;

import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds only id, dimension, position and name; the Waystones class also keeps owner, visibility
 * and origin.
 */
public class WaystoneImpl implements Waystone {
    private final UUID uid;
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final Component name;

    public WaystoneImpl(UUID uid, ResourceKey<Level> dimension, BlockPos pos, Component name) {
        this.uid = uid;
        this.dimension = dimension;
        this.pos = pos.immutable();
        this.name = name;
    }

    @Override public UUID getWaystoneUid() { return uid; }
    @Override public Component getName() { return name; }
    @Override public Component getEffectiveName() {
        return name == null || name.getString().isEmpty() ? Component.literal("Waystone") : name;
    }
    @Override public ResourceKey<Level> getDimension() { return dimension; }
    @Override public BlockPos getPos() { return pos; }
    @Override public boolean isValid() { return true; }
}
