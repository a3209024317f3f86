/*
 * Narrows the client's bonfire positions to one dimension so a map shows only the markers that
 * belong to it.
 */
package com.velrivio.client.compat;

import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class BonfireMapMarkers {
    private BonfireMapMarkers() {}

    public static List<GlobalPos> inDimension(List<GlobalPos> discoveries, ResourceKey<Level> dimension) {
        if (dimension == null) return List.of();
        // A null dimension yields an empty list, and distinct() drops repeated positions.
        return discoveries.stream().filter(p -> p.dimension().equals(dimension)).distinct().toList();
    }
}
