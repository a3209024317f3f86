// Stand-in for Minecraft's CollisionContext: who is asking for a collision shape.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    @Nullable
    Entity getEntity();

    static CollisionContext empty() {
        return () -> null;
    }
}
