// Stand-in of the server's ShulkerBoxBlock, which a piston destroys.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.PushReaction;

public class ShulkerBoxBlock extends Block {

    public ShulkerBoxBlock() {
        super(PushReaction.DESTROY);
    }
}
