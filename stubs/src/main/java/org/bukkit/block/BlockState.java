// Stand-in of Bukkit's BlockState: a block's state as plug-ins see it.
package org.bukkit.block;

public interface BlockState {
}
