// Stand-in of the server's Level: block states and block entities by position, block updates,
// block events and ticks, redstone power from redstone blocks, and its Bukkit world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;

public class Level implements LevelReader, ScheduledTickAccess, SignalGetter {

    private record BlockEvent(BlockPos pos, Block block, int id, int param) {
    }

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<BlockEvent> blockEvents = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final World world = new CraftWorld();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Flag 1 tells the neighbours that a block changed; flag 16 leaves the neighbours' shapes as
     * they are. A new block gets its block entity.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean sameBlock = getBlockState(pos).is(state.getBlock());
        blocks.put(pos, state);
        if (!sameBlock) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                setBlockEntity(entityBlock.newBlockEntity(pos, state));
            }
        }
        if ((flags & 16) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.getBlock().updateShape(neighbor, this, this, neighborPos,
                        direction.getOpposite(), pos, state, null);
                if (updated != neighbor) {
                    setBlock(neighborPos, updated, 2);
                }
            }
        }
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            neighbor.getBlock().neighborChanged(neighbor, this, neighborPos);
        }
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Queues the event for the block at pos; it runs on the next tick if that block is still there. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        blockEvents.add(new BlockEvent(pos, block, id, param));
    }

    /** One game tick: the queued block events, then the moving blocks. */
    public void tick() {
        List<BlockEvent> events = List.copyOf(blockEvents);
        blockEvents.clear();
        for (BlockEvent event : events) {
            BlockState state = getBlockState(event.pos());
            if (state.is(event.block())) {
                event.block().triggerEvent(state, this, event.pos(), event.id(), event.param());
            }
        }
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity instanceof PistonMovingBlockEntity moving && getBlockEntity(moving.getBlockPos()) == moving) {
                PistonMovingBlockEntity.tick(this, moving.getBlockPos(), getBlockState(moving.getBlockPos()), moving);
            }
        }
    }

    /** A redstone block powers each of its neighbours. */
    @Override
    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).is(Blocks.REDSTONE_BLOCK);
    }

    /** Nothing to send: the stand-in has no clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean isClientSide() {
        return false;
    }

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /** Paper's: the Bukkit world of this level. */
    public World getWorld() {
        return world;
    }
}
