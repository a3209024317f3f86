// Stand-in for Minecraft's WorldGenLevel: the level a placement runs in, with the server level and seed behind it.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();

    long getSeed();
}
