// Stand-in of the server's PistonStructureResolver: the blocks that a piston moves and destroys.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class PistonStructureResolver {

    private final Level level;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final Direction pistonDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.pistonDirection = pistonDirection;
        // A push starts in front of the piston; a pull takes the block in front of the head.
        this.startPos = pistonPos.relative(pistonDirection, extending ? 1 : 2);
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        return addBlockLine(startPos);
    }

    /** Walks the line to push up to air, or takes the one block to pull. */
    private boolean addBlockLine(BlockPos pos) {
        for (BlockState state = level.getBlockState(pos); !state.isAir(); state = level.getBlockState(pos)) {
            if (!PistonBaseBlock.isPushable(state, level, pos, pushDirection, extending, pistonDirection)) {
                return false;
            }
            if (state.getPistonPushReaction() == PushReaction.DESTROY) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() >= 12) {
                return false;
            }
            toPush.add(pos);
            if (!extending) {
                return true;
            }
            pos = pos.relative(pushDirection);
        }
        return true;
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }

    public Direction getPushDirection() {
        return pushDirection;
    }
}
