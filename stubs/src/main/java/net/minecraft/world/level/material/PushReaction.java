// Stand-in of the server's PushReaction: what a piston does with a block.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, IMMOVEABLE, PUSH_PULL
}
