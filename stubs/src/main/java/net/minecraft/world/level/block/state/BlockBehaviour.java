// Stand-in of the server's BlockBehaviour, the base of blocks, and of BlockStateBase, the base of
// block states.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {

    final PushReaction pushReaction;

    protected BlockBehaviour(PushReaction pushReaction) {
        this.pushReaction = pushReaction;
    }

    public abstract static class BlockStateBase {

        private final Block block;

        protected BlockStateBase(Block block) {
            this.block = block;
        }

        public Block getBlock() {
            return block;
        }

        public PushReaction getPistonPushReaction() {
            return ((BlockBehaviour) block).pushReaction;
        }

        public boolean hasBlockEntity() {
            return block instanceof EntityBlock;
        }

        public boolean is(Block block) {
            return this.block == block;
        }

        /**
         * Only Blocks.AIR counts here; the server also treats cave air and void air as air.
         */
        public boolean isAir() {
            return block == Blocks.AIR;
        }
    }
}
