// Stand-in of Bukkit's Block: a block of a world as plug-ins see it.
package org.bukkit.block;

public interface Block {

    BlockState getState(boolean useSnapshot);
}
