// Stand-in of the server's Block: its default state, shape updates, neighbour changes and block
// events.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;

public class Block extends BlockBehaviour {

    private final BlockState defaultState;

    public Block(PushReaction pushReaction, Map<Property<?>, Object> properties) {
        super(pushReaction);
        this.defaultState = new BlockState(this, properties);
    }

    public Block(PushReaction pushReaction) {
        this(pushReaction, Map.of());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Returns the state this block takes after its neighbour on the given side became neighborState. */
    public BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    /** Updates a state that is about to be placed against all six of its neighbours. */
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            state = state.getBlock().updateShape(state, level, level, pos, direction, neighborPos,
                    level.getBlockState(neighborPos), null);
        }
        return state;
    }

    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
    }

    public boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        return false;
    }
}
