// Stand-in for Minecraft's PlacementContext: what a placement modifier may consult, namely the level it places in.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;

public class PlacementContext {
    private final WorldGenLevel level;

    public PlacementContext(WorldGenLevel level) {
        this.level = level;
    }

    public WorldGenLevel getLevel() {
        return level;
    }
}
