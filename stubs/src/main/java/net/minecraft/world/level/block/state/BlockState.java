// Stand-in for Minecraft's BlockState: a block at a position, answering from the block's properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return owner.properties.air;
    }

    /** Whether the block stops movement (what motion-blocking heightmaps count): it has a collision shape. */
    public boolean blocksMotion() {
        BlockGetter nothing = pos -> Blocks.AIR.defaultBlockState();
        return !owner.getCollisionShape(this, nothing, BlockPos.ZERO, CollisionContext.empty()).isEmpty();
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    /** A face is sturdy when the block is a solid full cube: it collides and fills its space. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.properties.canOcclude && !getCollisionShape(level, pos).isEmpty();
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    /** A player using the block: what right-clicking it with nothing usable in hand does. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }

    @Override
    public String toString() {
        return "Block{" + owner + "}";
    }
}
