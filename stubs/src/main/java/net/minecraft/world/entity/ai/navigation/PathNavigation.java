// Stand-in for Minecraft's PathNavigation: a mob's navigation, which can be stopped (no path finding here).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void stop() {
    }
}
