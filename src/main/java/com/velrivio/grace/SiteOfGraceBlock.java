package com.velrivio.grace;

import com.velrivio.config.BKConfig;
import com.velrivio.level.LevelCapability;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Site of Grace. Using it discovers it, opens the hub and seats the player; placing it adds
 * it to the bonfire map index and removing it takes it out again. Unbreakable unless the config
 * makes it destructible, and even then only by players.
 */
public class SiteOfGraceBlock extends Block implements EntityBlock {
    public SiteOfGraceBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GraceBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
        if (!GraceActions.isAtGrace(serverPlayer, pos)) return InteractionResult.CONSUME;
        // Graces from world generation were never placed, so they join the index when first used.
        BonfireMapIndex.get(serverPlayer.serverLevel()).add(pos);
        // openGrace syncs the player right after, so the new grace reaches the client with it.
        if (LevelCapability.of(serverPlayer).discoverGrace(GlobalPos.of(level.dimension(), pos.immutable()))) {
            serverPlayer.displayClientMessage(Component.translatable("message.bk_levels.grace_discovered")
                    .withStyle(ChatFormatting.GOLD), true);
        }
        GraceActions.openGrace(serverPlayer, pos);
        GraceActions.sit(serverPlayer, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Covers hand placement as well as the starter and structure graces set by code.
        if (level instanceof ServerLevel serverLevel && !oldState.is(this)) {
            BonfireMapIndex.get(serverLevel).add(pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (level instanceof ServerLevel serverLevel && !newState.is(this)) {
            BonfireMapIndex.get(serverLevel).remove(pos);
        }
        // Also removes the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Players walk through a grace: travel sets them down inside its block.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    /**
     * The registered hardness is unbreakable. While destructible is on, mining follows the
     * configured hardness the way vanilla mines any block.
     */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (!BKConfig.COMMON.graceDestructible.get()) return 0.0F;
        float hardness = BKConfig.COMMON.graceDestructibleHardness.get().floatValue();
        // No tool is required, so the divisor is vanilla's 30 for a harvestable block.
        return player.getDigSpeed(state, pos) / hardness / 30.0F;
    }

    /**
     * Withers and dragons never break a grace, whatever the config says; the blast resistance
     * keeps explosions off it.
     */
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        // The block has no loot table; a destructible grace drops itself when so configured.
        if (BKConfig.COMMON.graceDestructible.get() && BKConfig.COMMON.graceDestructibleDrops.get()) {
            popResource(level, pos, new ItemStack(this));
        }
    }
}
