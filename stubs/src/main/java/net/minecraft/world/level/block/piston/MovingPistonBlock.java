// Stand-in of the server's MovingPistonBlock: the block that stands where a moved block is on its way.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class MovingPistonBlock extends Block {

    public MovingPistonBlock() {
        super(PushReaction.IMMOVEABLE);
    }

    public static BlockEntity newMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState, Direction direction,
            boolean extending, boolean isSourcePiston) {
        return new PistonMovingBlockEntity(pos, state, movedState, extending);
    }
}
