// Stand-in of the server's PistonBaseBlock: a piston that checks its power, extends by pushing the
// line in front of it and retracts, a sticky one pulling its block back.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;

/**
 * Fires neither of Paper's piston events and drops no items for destroyed blocks, unlike the
 * server.
 */
public class PistonBaseBlock extends Block {

    public static final Property<Direction> FACING = new Property<>();
    public static final Property<Boolean> EXTENDED = new Property<>();

    private final boolean isSticky;

    public PistonBaseBlock(boolean isSticky) {
        super(PushReaction.NORMAL, Map.of(FACING, Direction.NORTH, EXTENDED, false));
        this.isSticky = isSticky;
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        checkIfExtend(level, pos, state);
    }

    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        boolean signal = getNeighborSignal(level, pos, facing);
        if (signal && !state.getValue(EXTENDED)) {
            // The server queues event 0 only when a push would resolve; this stub queues it
            // whatever is in front.
            level.blockEvent(pos, this, 0, facing.ordinal());
        } else if (!signal && state.getValue(EXTENDED)) {
            // A block that this piston pushed and that is still moving makes it a one-tick pulse.
            boolean pulse = level.getBlockEntity(pos.relative(facing, 2)) instanceof PistonMovingBlockEntity moving
                    && moving.isExtending();
            level.blockEvent(pos, this, pulse ? 2 : 1, facing.ordinal());
        }
    }

    /** Power from a direct neighbour, or through quasi-connectivity from beside the block above. */
    private boolean getNeighborSignal(SignalGetter level, BlockPos pos, Direction facing) {
        for (Direction direction : Direction.values()) {
            if (direction != facing && level.hasSignal(pos.relative(direction), direction)) {
                return true;
            }
        }
        // The server also checks level.hasSignal(pos, Direction.DOWN) between the two loops; this
        // stub does not.
        BlockPos above = pos.above();
        for (Direction direction : Direction.values()) {
            if (direction != Direction.DOWN && level.hasSignal(above.relative(direction), direction)) {
                return true;
            }
        }
        return false;
    }

    /** Event 0 extends; 1 retracts; 2 retracts while the pushed block is still moving. */
    @Override
    public boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        Direction facing = state.getValue(FACING);
        BlockState extended = state.setValue(EXTENDED, true);
        if (id == 0) {
            if (!moveBlocks(level, pos, facing, true)) {
                return false;
            }
            level.setBlock(pos, extended, 2);
            return true;
        }
        BlockState retracted = state.setValue(EXTENDED, false);
        // The server turns the piston into a retracting moving block; here the head and base
        // change at once.
        level.setBlock(pos.relative(facing), Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(pos, retracted, 2);
        if (isSticky) {
            BlockPos twoPos = pos.relative(facing, 2);
            BlockState twoState = level.getBlockState(twoPos);
            if (level.getBlockEntity(twoPos) instanceof PistonMovingBlockEntity moving && moving.isExtending()) {
                // The block is placed where it was going: it is left in front.
                moving.finalTick();
            } else if (id == 1 && isPushable(twoState, level, twoPos, facing.getOpposite(), false, facing)) {
                moveBlocks(level, pos, facing, false);
            }
        }
        return true;
    }

    public static boolean isPushable(BlockState state, Level level, BlockPos pos, Direction pushDirection,
            boolean allowDestroy, Direction pistonFacing) {
        // Air is unpushable here; the server returns true for air once the height and border
        // checks pass.
        if (state.isAir() || pos.getY() < level.getMinY() || pos.getY() > level.getMaxY()
                || !level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }
        PushReaction reaction = state.getPistonPushReaction();
        if (reaction == PushReaction.IMMOVEABLE || reaction == PushReaction.DESTROY && !allowDestroy) {
            return false;
        }
        return !state.hasBlockEntity();
    }

    private boolean moveBlocks(Level level, BlockPos pos, Direction facing, boolean extending) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, extending);
        if (!resolver.resolve()) {
            return false;
        }
        List<BlockPos> toPush = resolver.getToPush();
        Direction direction = resolver.getPushDirection();
        List<BlockState> moved = new ArrayList<>();
        for (BlockPos from : toPush) {
            moved.add(level.getBlockState(from));
        }
        for (BlockPos destroyed : resolver.getToDestroy()) {
            level.setBlock(destroyed, Blocks.AIR.defaultBlockState(), 2);
        }
        for (BlockPos from : toPush) {
            level.setBlock(from, Blocks.AIR.defaultBlockState(), 2);
        }
        for (int i = 0; i < toPush.size(); i++) {
            BlockPos to = toPush.get(i).relative(direction);
            BlockState moving = Blocks.MOVING_PISTON.defaultBlockState();
            level.setBlock(to, moving, 2);
            level.setBlockEntity(MovingPistonBlock.newMovingBlockEntity(to, moving, moved.get(i), facing, extending, false));
        }
        if (extending) {
            level.setBlock(pos.relative(facing), Blocks.PISTON_HEAD.defaultBlockState(), 2);
        }
        return true;
    }
}
