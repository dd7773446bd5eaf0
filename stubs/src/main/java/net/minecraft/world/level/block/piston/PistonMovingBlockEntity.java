// Stand-in of the server's PistonMovingBlockEntity: a moved block on its way, placed once its
// progress is complete.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {

    private final BlockState movedState;
    private final boolean extending;
    private float progress;

    public PistonMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState, boolean extending) {
        super(null, pos, state);
        this.movedState = movedState;
        this.extending = extending;
    }

    public boolean isExtending() {
        return extending;
    }

    /** Places the moved block at once, shaped by its new neighbours. */
    public void finalTick() {
        if (level != null && level.getBlockEntity(worldPosition) == this) {
            level.setBlock(worldPosition, Block.updateFromNeighbourShapes(movedState, level, worldPosition), 3);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PistonMovingBlockEntity blockEntity) {
        blockEntity.progress = Math.min(1.0F, blockEntity.progress + 0.5f);
        if (blockEntity.progress >= 1.0F) {
            blockEntity.finalTick();
        }
    }
}
