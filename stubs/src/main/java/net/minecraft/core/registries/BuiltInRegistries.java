// Stand-in of the server's built-in registries: the block registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {

    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // Registers the blocks, whichever of the two classes is used first.
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
