// Stand-in for Waystones' WaystoneTeleportContext: who travels to which waystone.
package net.blay09.mods.waystones.api;

import net.minecraft.world.entity.Entity;

/**
 * Holds only the traveller and destination, unlike the fuller context in Waystones.
 */
public class WaystoneTeleportContext {
    private final Entity entity;
    private final Waystone destination;

    public WaystoneTeleportContext(Entity entity, Waystone destination) {
        this.entity = entity;
        this.destination = destination;
    }

    public Entity getEntity() {
        return entity;
    }

    public Waystone getDestination() {
        return destination;
    }
}
