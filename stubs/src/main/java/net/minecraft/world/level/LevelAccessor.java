// Stand-in for Minecraft's LevelAccessor: the level view that chunk events carry.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
}
