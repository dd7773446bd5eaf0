/*
 * Pushes blocks with pistons in a Level and checks where they end after some ticks, with ep
 * commands changing settings between pushes. Helpers place blocks with flag 2, which updates
 * neighbours' shapes but calls no neighborChanged, so nothing reacts until power adds a redstone
 * block with flag 3. That neighbour update is what wakes the piston, and each Level.tick then runs
 * queued block events before moving blocks. Separate pushes in one test sit in z rows that do not
 * touch.
 */
package com.talmemex.extensivePistons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.junit.jupiter.api.Test;

/** Pistons in a stand-in world, with the plug-in's mixins applied by the stand-in loader. */
class PistonTest extends ServerTestBase {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * Level.
     */
    private final Level level = new Level();

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    private void place(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 2);
    }

    private Block blockAt(BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    private static BlockState chest(Direction facing, ChestType type) {
        return Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, type);
    }

    private ChestBlockEntity chestWithItems(BlockPos pos) {
        place(pos, Blocks.CHEST.defaultBlockState());
        // setBlock made this entity because the spot held no chest before; on a spot that already
        // held one, the old entity and its items would be kept and addAll would add the two stacks
        // again.
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        chest.items.addAll(List.of("64 minecraft:diamond", "3 minecraft:stone"));
        return chest;
    }

    /** Places a piston and powers it from behind. */
    private void power(BlockPos pos, Block piston, Direction facing) {
        place(pos, piston.defaultBlockState().setValue(PistonBaseBlock.FACING, facing));
        // getOpposite puts the redstone block directly behind the piston, at x=-1 for a piston at
        // x=0 facing east, so it is never in the push path.
        level.setBlock(pos.relative(facing.getOpposite()), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
    }

    private void extend(BlockPos pos, Block piston, Direction facing) {
        power(pos, piston, facing);
        ticks(3);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            level.tick();
        }
    }

    /** Whether a piston at x=0 facing east moves the state at x=1 to x=2. */
    private boolean pushes(int z, BlockState state) {
        place(at(1, 64, z), state);
        extend(at(0, 64, z), Blocks.PISTON, Direction.EAST);
        return blockAt(at(2, 64, z)) == state.getBlock();
    }

    @Test
    void pushLimitSetsTheLongestLine() {
        run("ep set push-limit 13");
        // Rows z=0 and z=2 are not neighbours, so the second push meets an untouched line of
        // thirteen.
        for (int x = 1; x <= 13; x++) {
            place(at(x, 64, 0), Blocks.STONE.defaultBlockState());
            place(at(x, 64, 2), Blocks.STONE.defaultBlockState());
        }
        extend(at(0, 64, 0), Blocks.PISTON, Direction.EAST);
        assertEquals(Blocks.STONE, blockAt(at(14, 64, 0)));
        run("ep set push-limit 12");
        extend(at(0, 64, 2), Blocks.PISTON, Direction.EAST);
        // With a limit of 13 the whole line moved and the last stone went from x=13 to x=14; with
        // 12 the same line is too long and nothing moves.
        assertEquals(Blocks.AIR, blockAt(at(14, 64, 2)));
    }

    @Test
    void pushIsRefusedPastBuildHeightOrOverTheBlockEntityCap() {
        place(at(0, 319, 0), Blocks.STONE.defaultBlockState());
        // The stone sits at getMaxY, 319, and pushing it up would put it at 320, so it stays.
        extend(at(0, 318, 0), Blocks.PISTON, Direction.UP);
        assertEquals(Blocks.STONE, blockAt(at(0, 319, 0)));
        run("ep set max-tile-entities-per-push 1");
        place(at(1, 64, 2), chest(Direction.EAST, ChestType.SINGLE));
        // Both chests face east, so their pairing sides are north and south and the two singles
        // stay apart, each with its own block entity: two entities against a cap of 1.
        place(at(2, 64, 2), chest(Direction.EAST, ChestType.SINGLE));
        extend(at(0, 64, 2), Blocks.PISTON, Direction.EAST);
        assertEquals(Blocks.CHEST, blockAt(at(1, 64, 2)));
    }

    @Test
    void listsDecideWhatMoves() {
        run("ep toggle whitelist-on");
        for (String block : List.of("obsidian", "piston", "moving_piston", "stone")) {
            run("ep whitelist add minecraft:" + block);
        }
        run("ep blacklist add minecraft:stone");
        assertTrue(pushes(0, Blocks.OBSIDIAN.defaultBlockState()));
        // The whitelist adds to what may move rather than limiting pushes to its entries, since
        // the shulker box is not on it and still moves; stone, on both lists, stays, so the
        // blacklist wins.
        assertTrue(pushes(2, Blocks.SHULKER_BOX.defaultBlockState()));
        assertFalse(pushes(4, Blocks.STONE.defaultBlockState()));
        assertFalse(pushes(6, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.EXTENDED, true)));
        assertFalse(pushes(8, Blocks.MOVING_PISTON.defaultBlockState()));
        run("ep toggle whitelist-on");
        assertFalse(pushes(10, Blocks.OBSIDIAN.defaultBlockState()));
        run("ep toggle pushable-tile-entities");
        assertFalse(pushes(12, Blocks.SHULKER_BOX.defaultBlockState()));
    }

    @Test
    void chestTravelsWithItsItemsAfterItsViewersAreClosed() {
        ChestBlockEntity chest = chestWithItems(at(1, 64, 0));
        List<String> itemsWhenClosed = new ArrayList<>();
        // The viewer copies the old chest's items when it runs. The asserts below need it to run
        // while both stacks are still there, and need the old list to be empty afterwards.
        chest.viewers.add(() -> itemsWhenClosed.addAll(chest.items));
        extend(at(0, 64, 0), Blocks.PISTON, Direction.EAST);
        List<String> items = List.of("64 minecraft:diamond", "3 minecraft:stone");
        assertEquals(items, ((ChestBlockEntity) level.getBlockEntity(at(2, 64, 0))).items);
        assertEquals(items, itemsWhenClosed);
        assertTrue(chest.items.isEmpty());
        assertNull(level.getBlockEntity(at(1, 64, 0)));
        run("ep toggle pushable-tile-entities");
        chestWithItems(at(1, 64, 2));
        extend(at(0, 64, 2), Blocks.PISTON, Direction.EAST);
        assertEquals(Blocks.CHEST, blockAt(at(1, 64, 2)));
    }

    @Test
    void pushedHalfSplitsAndSinglesSideBySideJoin() {
        // A double chest facing north: the LEFT half at x=1 pairs east with the RIGHT half at x=2.
        place(at(1, 64, 1), chest(Direction.NORTH, ChestType.LEFT));
        // Pushing north moves only the LEFT half, to z=0; both it and the half left behind must
        // end single.
        place(at(2, 64, 1), chest(Direction.NORTH, ChestType.RIGHT));
        extend(at(1, 64, 2), Blocks.PISTON, Direction.NORTH);
        assertEquals(ChestType.SINGLE, level.getBlockState(at(1, 64, 0)).getValue(ChestBlock.TYPE));
        assertEquals(ChestType.SINGLE, level.getBlockState(at(2, 64, 1)).getValue(ChestBlock.TYPE));

        place(at(5, 64, 5), chest(Direction.NORTH, ChestType.SINGLE));
        place(at(7, 64, 5), chest(Direction.NORTH, ChestType.SINGLE));
        place(at(5, 64, 8), chest(Direction.SOUTH, ChestType.SINGLE));
        place(at(7, 64, 8), chest(Direction.NORTH, ChestType.SINGLE));
        // In row z=5 the single from x=5 lands at x=6 beside the one at x=7, both facing north,
        // and they join with x=6 as LEFT, since north's clockwise side is east. Row z=8 has
        // different facings and stays single.
        extend(at(4, 64, 5), Blocks.PISTON, Direction.EAST);
        extend(at(4, 64, 8), Blocks.PISTON, Direction.EAST);
        assertEquals(ChestType.LEFT, level.getBlockState(at(6, 64, 5)).getValue(ChestBlock.TYPE));
        assertEquals(ChestType.RIGHT, level.getBlockState(at(7, 64, 5)).getValue(ChestBlock.TYPE));
        assertEquals(ChestType.SINGLE, level.getBlockState(at(6, 64, 8)).getValue(ChestBlock.TYPE));

        // Singles placed side by side, as a sneaking player does, stay single.
        place(at(5, 64, 11), chest(Direction.NORTH, ChestType.SINGLE));
        // setBlock only runs ChestBlock.updateShape, which pairs a single with an already paired
        // half and never with another single, so the joins above come from the push.
        place(at(6, 64, 11), chest(Direction.NORTH, ChestType.SINGLE));
        assertEquals(ChestType.SINGLE, level.getBlockState(at(5, 64, 11)).getValue(ChestBlock.TYPE));
    }

    @Test
    void disableQcLeavesOnlyDirectPower() {
        run("ep toggle disable-qc");
        place(at(1, 64, 0), Blocks.STONE.defaultBlockState());
        place(at(0, 64, 0), Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST));
        // Power beside the block above the piston, then an update next to the piston.
        place(at(0, 66, 0), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // With disable-qc on, power that reaches only the block above the piston is ignored, so
        // this update leaves the stone at x=1.
        level.setBlock(at(0, 64, 1), Blocks.STONE.defaultBlockState(), 3);
        ticks(3);
        assertEquals(Blocks.STONE, blockAt(at(1, 64, 0)));
        level.setBlock(at(0, 65, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        ticks(3);
        assertEquals(Blocks.STONE, blockAt(at(2, 64, 0)));
    }

    /** A one-tick pulse to a sticky piston at x=0 facing east; returns where its stone ends. */
    private int pulse(int z) {
        place(at(1, 64, z), Blocks.STONE.defaultBlockState());
        power(at(0, 64, z), Blocks.STICKY_PISTON, Direction.EAST);
        // After one tick the redstone block behind the piston, at x=-1, is removed with flag 3,
        // which notifies the piston, so it sees power for a single tick.
        level.tick();
        level.setBlock(at(-1, 64, z), Blocks.AIR.defaultBlockState(), 3);
        ticks(3);
        return blockAt(at(1, 64, z)) == Blocks.STONE ? 1 : blockAt(at(2, 64, z)) == Blocks.STONE ? 2 : 0;
    }

    @Test
    void spitBlockDecidesWhereAPulsedBlockEnds() {
        // spit-block starts true, and then the pulsed sticky piston leaves its stone at x=2; with
        // it off, the stone is pulled back to x=1.
        assertEquals(2, pulse(0));
        run("ep toggle spit-block");
        assertEquals(1, pulse(2));
    }

    /** Ticks until a pushed stone lands, at most ten. */
    private int ticksToLand(int z) {
        place(at(1, 64, z), Blocks.STONE.defaultBlockState());
        power(at(0, 64, z), Blocks.PISTON, Direction.EAST);
        int ticks = 0;
        // The cap of ten ends the loop even if the stone never lands, and then 10 is returned.
        while (ticks < 10 && blockAt(at(2, 64, z)) != Blocks.STONE) {
            level.tick();
            ticks++;
        }
        return ticks;
    }

    @Test
    void pistonSpeedChangesTheTicksToLand() {
        int normal = ticksToLand(0);
        run("ep set piston-speed 2.0");
        int fast = ticksToLand(2);
        run("ep set piston-speed 0.5");
        int slow = ticksToLand(4);
        assertTrue(fast < normal && normal < slow, fast + " " + normal + " " + slow);
    }

    @Test
    void claimBordersRefuseMovesAcrossSpawnOrCancelledByAListener() {
        // Spawn is 0, 64, 0 with radius 16: the stone would land at x=17, outside.
        place(at(16, 64, 0), Blocks.STONE.defaultBlockState());
        extend(at(15, 64, 0), Blocks.PISTON, Direction.EAST);
        // This refusal comes from the spawn radius, since no listener is registered yet.
        assertEquals(Blocks.STONE, blockAt(at(16, 64, 0)));

        List<BlockPistonExtendEvent> probes = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onExtend(BlockPistonExtendEvent event) {
                probes.add(event);
                // Cancels every extend event and records it, so the count below shows how many
                // events the push fired.
                event.setCancelled(true);
            }
        }, ExtensivePistons.getInstance());
        // The chest would leave chunk 0 for chunk 1, still inside spawn.
        ChestBlockEntity chest = chestWithItems(at(15, 64, 3));
        extend(at(14, 64, 3), Blocks.PISTON, Direction.EAST);
        // The push fires exactly one event and, once it is cancelled, leaves the same block entity
        // at x=15 with both stacks.
        assertEquals(1, probes.size());
        assertEquals(chest, level.getBlockEntity(at(15, 64, 3)));
        assertEquals(2, chest.items.size());
    }
}
