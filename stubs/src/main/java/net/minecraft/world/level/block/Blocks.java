// Stand-in of the server's Blocks: the blocks that the pistons' jobs use, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {

    /**
     * Only these ten blocks are registered, unlike the server, whose registry holds every block,
     * so any other id is unknown here.
     */
    public static final Block AIR = register("air", new Block(PushReaction.NORMAL));
    public static final Block STONE = register("stone", new Block(PushReaction.NORMAL));
    public static final Block OBSIDIAN = register("obsidian", new Block(PushReaction.IMMOVEABLE));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock());
    public static final Block PISTON = register("piston", new PistonBaseBlock(false));
    public static final Block STICKY_PISTON = register("sticky_piston", new PistonBaseBlock(true));
    public static final Block PISTON_HEAD = register("piston_head", new Block(PushReaction.IMMOVEABLE));
    public static final Block MOVING_PISTON = register("moving_piston", new MovingPistonBlock());
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(PushReaction.NORMAL));

    private Blocks() {
    }

    /** Does nothing; calling it loads this class, which registers the blocks. */
    public static void bootstrap() {
    }

    private static Block register(String id, Block block) {
        BuiltInRegistries.BLOCK.put(new Identifier("minecraft", id), block);
        return block;
    }
}
