package com.talmemex.extensivePistons.mixin;

import com.talmemex.extensivePistons.ExtensivePistons;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ChestBlock.class)
public class ChestBlockMixin {

    @ModifyReturnValue(
            method = "updateShape",
            at = @At("RETURN")
    )
    private BlockState rejoinPushedChests(
            BlockState original,
            BlockState state,
            LevelReader level,
            ScheduledTickAccess scheduledTickAccess,
            BlockPos pos,
            Direction direction,
            BlockPos neighborPos,
            BlockState neighborState,
            RandomSource random
    ) {
        // Re-pairing is only needed when pushed chests can end up side by side, so it is skipped
        // when block entities cannot be pushed, and for any chest that is not landing from a push:
        // a landing chest is shaped while the moving piston still holds its place.
        if (!ExtensivePistons.isPushableTileEntities() || !level.getBlockState(pos).is(Blocks.MOVING_PISTON)) {
            return original;
        }
        // Only two SINGLE chests of the same block may pair. Halves that are already paired are
        // left as they are.
        if (original.hasProperty(ChestBlock.TYPE) && original.getValue(ChestBlock.TYPE) == ChestType.SINGLE
                && neighborState.is(original.getBlock())
                && neighborState.hasProperty(ChestBlock.TYPE)
                && neighborState.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            Direction facing = original.getValue(ChestBlock.FACING);
            // Both chests must face the same way, and the neighbour must lie on the sideways axis
            // (clockwise of facing), not in front or behind.
            if (neighborState.getValue(ChestBlock.FACING) == facing
                    && direction.getAxis() == facing.getClockWise().getAxis()) {
                // A neighbour on the clockwise side makes this half LEFT, otherwise RIGHT. The
                // result is kept only if that type's connected direction points back at the
                // neighbour; any other guess falls through to the unchanged state.
                ChestType candidate = direction == facing.getClockWise() ? ChestType.LEFT : ChestType.RIGHT;
                BlockState result = original.setValue(ChestBlock.TYPE, candidate);
                if (ChestBlock.getConnectedDirection(result) == direction) {
                    return result;
                }
            }
        }
        return original;
    }
}
