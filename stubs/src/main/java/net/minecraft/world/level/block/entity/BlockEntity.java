// Stand-in of the server's BlockEntity: the data of a block at a position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Keeps only the position and level, unlike the server's BlockEntity, which also keeps the type
 * and state.
 */
public abstract class BlockEntity {

    protected Level level;
    protected final BlockPos worldPosition;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.worldPosition = pos;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void saveWithoutMetadata(TagValueOutput output) {
    }

    public void loadWithComponents(TagValueInput input) {
    }

    public void setChanged() {
    }
}
