// Stand-in of CraftBukkit's CraftBlock: the Bukkit view of a block of a level.
package org.bukkit.craftbukkit.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * getState ignores useSnapshot, and only chests get a state with data; Paper gives every block a
 * full state.
 */
public record CraftBlock(Level level, BlockPos pos) implements Block {

    /** A chest's state, whose inventory has the chest's viewers. */
    private record CraftChest(ChestBlockEntity chest) implements BlockState, InventoryHolder {

        @Override
        public Inventory getInventory() {
            return () -> chest.viewers;
        }
    }

    public static CraftBlock at(Level level, BlockPos pos) {
        return new CraftBlock(level, pos);
    }

    public static BlockFace notchToBlockFace(Direction direction) {
        return BlockFace.valueOf(direction.name());
    }

    @Override
    public BlockState getState(boolean useSnapshot) {
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest ? new CraftChest(chest) : new BlockState() {
        };
    }
}
