// Stand-in of Bukkit's BlockFace: the side a piston moves towards.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
