// Stand-in for Waystones' Waystone: a waystone's id, name, place and validity.
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface Waystone {
    UUID getWaystoneUid();

    Component getName();

    /** The name to show: the given name, or a generic one when it has none. */
    Component getEffectiveName();

    ResourceKey<Level> getDimension();

    BlockPos getPos();

    boolean isValid();
}
