// Stand-in of the server's BlockEntityType; the stand-in's block entities are told apart by class.
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T extends BlockEntity> {
}
