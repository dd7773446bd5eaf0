// Stand-in of the server's ChestBlock: single chests and the two halves of a double chest.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;

public class ChestBlock extends Block implements EntityBlock {

    public static final Property<Direction> FACING = new Property<>();
    public static final Property<ChestType> TYPE = new Property<>();

    public ChestBlock() {
        super(PushReaction.NORMAL, Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /** A single chest beside a half that is paired towards it takes the other half's type. */
    @Override
    public BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (state.getValue(TYPE) == ChestType.SINGLE && neighborState.is(this)
                && neighborState.getValue(TYPE) != ChestType.SINGLE
                && neighborState.getValue(FACING) == state.getValue(FACING)
                && getConnectedDirection(neighborState) == direction.getOpposite()) {
            return state.setValue(TYPE, neighborState.getValue(TYPE) == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT);
        }
        return state;
    }

    /** A LEFT half pairs clockwise of its facing, a RIGHT half counter-clockwise. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
