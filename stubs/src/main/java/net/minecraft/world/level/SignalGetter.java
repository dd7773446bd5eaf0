// Stand-in of the server's SignalGetter: redstone power at a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface SignalGetter {

    boolean hasSignal(BlockPos pos, Direction direction);
}
