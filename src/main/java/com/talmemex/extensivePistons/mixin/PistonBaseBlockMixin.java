/*
 * Reworks piston behaviour on a server running the Bukkit API, through injections into
 * PistonBaseBlock. Settings read from ExtensivePistons decide whether a short pulse may leave a
 * block behind, which blocks isPushable accepts, and whether quasi-connectivity counts. During
 * moveBlocks, prepareBlockEntitiesAfterResolve runs once the structure is resolved. It may veto
 * the move at spawn or chunk boundaries, then saves and removes each pushed block entity into a
 * per-thread map keyed by destination. attachCapturedNbtToMovingEntity hands each tag to the
 * moving entity created at that destination, and cleanupCapturedNbt empties the map when
 * moveBlocks returns.
 */
package com.talmemex.extensivePistons.mixin;

import com.talmemex.extensivePistons.CarriedBlockData;
import com.talmemex.extensivePistons.ExtensivePistons;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.TagValueOutput;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.inventory.InventoryHolder;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonBaseBlock.class)
public class PistonBaseBlockMixin {

    // holds the block entity snapshots captured on the server just before they're cleared.
    @Unique
    private static final ThreadLocal<Map<BlockPos, CompoundTag>> PENDING_CAPTURED =
            ThreadLocal.withInitial(HashMap::new);

    // Guards against re-entrancy while piston events are fired as protection probes.
    @Unique
    private static final ThreadLocal<Boolean> PROBE_IN_PROGRESS = ThreadLocal.withInitial(() -> false);

    /**
     * Runs for every blockEvent call made by checkIfExtend; only the event id may change, and
     * every other argument is passed through as given.
     */
    @WrapOperation(
            method = "checkIfExtend",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;blockEvent(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;II)V"
            )
    )
    private void preventBlockSpitting(Level level, BlockPos pos, Block block, int eventId, int data, Operation<Void> original) {

        // With spitting off, id 2 is sent as id 1, so triggerEvent later takes its id 1 path;
        // other ids, and every id when spitting is on, pass unchanged.
        if (!ExtensivePistons.isSpitBlock() && eventId == 2) {
            eventId = 1;
        }

        original.call(level, pos, block, eventId, data);
    }

    /**
     * Wraps the isExtending() test in triggerEvent; movingStateRef is the fourth BlockState local
     * of triggerEvent and may be reassigned here.
     */
    @WrapOperation(
            method = "triggerEvent",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/piston/PistonMovingBlockEntity;isExtending()Z"
            )
    )
    private boolean pullBackAfterFinishingExtension(
            PistonMovingBlockEntity entity,
            Operation<Boolean> original,
            @Local(ordinal = 3) LocalRef<BlockState> movingStateRef,
            @Local(argsOnly = true) Level level
    ) {
        boolean extending = original.call(entity);

        if (!ExtensivePistons.isSpitBlock() && extending) {
            BlockPos movingPos = entity.getBlockPos();
            // With spitting off, an extending entity is finished at once, placing its block in the
            // world before triggerEvent goes on.
            entity.finalTick();

            // Re-fetch after finalTick() because it updates the world block
            BlockState updated = level.getBlockState(movingPos);
            // Writing the fresh state into the local is what lets triggerEvent's later code work
            // with the placed block rather than the state it read earlier.
            movingStateRef.set(updated);

            // Reporting not-extending sends triggerEvent down its path for a finished move, which
            // now matches the world; in every other case the real answer is returned.
            return false;
        }

        return extending;
    }

    /**
     * Decides isPushable up front for the cases the mod owns; setting a return value cancels
     * vanilla, while leaving it unset lets vanilla's own checks run.
     */
    @Inject(
            method = "isPushable",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void checkWhitelistAndBlacklist(
            BlockState state,
            Level level,
            BlockPos pos,
            Direction pushDir,
            boolean allowDestroy,
            Direction pistonFacing,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A block that is already moving is never pushed again mid-move.
        if (state.is(Blocks.MOVING_PISTON)) {
            cir.setReturnValue(false);
            return;
        }

        // An extended piston base is held in place even when whitelisted, because this check runs
        // before both lists.
        if (state.hasProperty(PistonBaseBlock.EXTENDED) && state.getValue(PistonBaseBlock.EXTENDED)) {
            cir.setReturnValue(false);
            return;
        }

        Block block = state.getBlock();

        // The blacklist is checked first, so a block on both lists stays immovable.
        if (ExtensivePistons.isBlacklisted(block)) {
            cir.setReturnValue(false);
            return;
        }

        if (ExtensivePistons.isWhitelisted(block)) {
            // Whitelisting does not override the block-entity setting: a whitelisted block with a
            // block entity stays put while pushable block entities are off.
            if (state.hasBlockEntity() && !ExtensivePistons.isPushableTileEntities()) {
                cir.setReturnValue(false);
                return;
            }

            // Whitelisted blocks skip vanilla's remaining checks, so only these bounds apply: Y
            // within getMinY()..getMaxY() inclusive and the position inside the world border.
            if (pos.getY() >= level.getMinY() && pos.getY() <= level.getMaxY() && level.getWorldBorder().isWithinBounds(pos)) {
                cir.setReturnValue(true);
            } else {
                cir.setReturnValue(false);
            }
            return;
        }

        // Blocks on neither list still go to vanilla, unless they carry a block entity while such
        // blocks may not move.
        if (state.hasBlockEntity() && !ExtensivePistons.isPushableTileEntities()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Feeds vanilla's own block-entity test inside isPushable; with pushable block entities on, it
     * answers false for all but blacklisted blocks, so that test stops rejecting them.
     */
    @WrapOperation(
            method = "isPushable",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/state/BlockState;hasBlockEntity()Z"
            )
    )
    private static boolean allowBlockEntities(BlockState state, Operation<Boolean> original) {
        if (!ExtensivePistons.isPushableTileEntities()) {
            return original.call(state);
        }

        // Blacklisted blocks report a block entity here whatever their real state.
        if (ExtensivePistons.isBlacklisted(state.getBlock())) {
            return true;
        }

        return false;
    }

    /**
     * Can only turn a powered result into unpowered, never the reverse, since it acts only when
     * the original answer is true.
     */
    @ModifyReturnValue(
            method = "getNeighborSignal",
            at = @At("RETURN")
    )
    private boolean disableQuasiConnectivity(
            boolean original,
            SignalGetter signalGetter,
            BlockPos pos,
            Direction facing
    ) {
        if (ExtensivePistons.isDisableQc() && original) {
            // Asks each neighbour except the front face whether it sends power into pos; power the
            // original counted from anywhere else is dropped. A piston facing up with a lever on
            // its north side stays powered.
            for (Direction dir : Direction.values()) {
                if (dir != facing && signalGetter.hasSignal(pos.relative(dir), dir)) {
                    return true;
                }
            }

            return false;
        }

        return original;
    }

    /**
     * Runs just before moveBlocks first reads the push list, so the resolver's lists are final but
     * nothing has moved yet; a false return here cancels the whole move.
     */
    @Inject(
            method = "moveBlocks",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/piston/PistonStructureResolver;getToPush()Ljava/util/List;",
                    ordinal = 0
            ),
            cancellable = true
    )
    private void prepareBlockEntitiesAfterResolve(
            Level level,
            BlockPos pistonPos,
            Direction pistonDirection,
            boolean extending,
            CallbackInfoReturnable<Boolean> cir,
            @Local PistonStructureResolver resolver
    ) {
        // The map is emptied on entry as well as at return, so a tag left on this thread by an
        // earlier move cannot attach to this one.
        Map<BlockPos, CompoundTag> captured = PENDING_CAPTURED.get();
        captured.clear();

        // Clients capture nothing and skip the protection check; with the map empty, the later
        // wrap attaches no data there.
        if (level.isClientSide()) {
            return;
        }

        Direction moveDir = resolver.getPushDirection();
        List<BlockPos> toPush = resolver.getToPush();

        // Protection runs before any block entity is touched, so a vetoed move leaves every
        // container as it was.
        if (extensivePistons$crossesProtectedBoundary(level, pistonPos, extending, moveDir, toPush)) {
            cir.setReturnValue(false);
            return;
        }

        if (!ExtensivePistons.isPushableTileEntities()) {
            return;
        }

        // Only blocks in the push list are captured; blocks the resolver marked for destruction
        // are not.
        for (BlockPos oldPos : toPush) {
            BlockState state = level.getBlockState(oldPos);
            if (!state.hasBlockEntity()) {
                continue;
            }

            // Viewers are closed first so no open menu keeps pointing at a block entity that is
            // about to be removed.
            extensivePistons$closeViewers(level, oldPos);

            BlockEntity oldBe = level.getBlockEntity(oldPos);
            if (oldBe != null) {
                TagValueOutput output = TagValueOutput.createWithContext(
                        ProblemReporter.DISCARDING,
                        level.registryAccess()
                );

                oldBe.saveWithoutMetadata(output);
                // Keyed by destination because moveBlocks creates the moving entity at the new
                // spot: a chest at (0,64,0) pushed east is stored under (1,64,0). immutable()
                // keeps the key from changing if the position object is reused.
                captured.put(oldPos.relative(moveDir).immutable(), output.buildResult());

                if (oldBe instanceof Container container) {
                    // Emptying the container before removal leaves its items only in the captured
                    // tag while the block travels.
                    container.clearContent();
                }

                level.removeBlockEntity(oldPos);
            }

            // A double chest with only one half pushed is split: both halves become single before
            // the move, so neither keeps a link to a partner that is no longer beside it.
            if (state.getBlock() instanceof ChestBlock && state.hasProperty(ChestBlock.TYPE)) {
                ChestType chestType = state.getValue(ChestBlock.TYPE);
                if (chestType != ChestType.SINGLE) {
                    Direction connectedDir = ChestBlock.getConnectedDirection(state);
                    BlockPos partnerPos = oldPos.relative(connectedDir);
                    // When both halves are in the push list, they travel together and stay paired.
                    if (!toPush.contains(partnerPos)) {
                        level.setBlock(oldPos, state.setValue(ChestBlock.TYPE, ChestType.SINGLE), 50);

                        BlockState partnerState = level.getBlockState(partnerPos);
                        // The partner is changed only if it is still the same chest block and has
                        // a TYPE property.
                        if (partnerState.is(state.getBlock()) && partnerState.hasProperty(ChestBlock.TYPE)) {
                            level.setBlock(partnerPos, partnerState.setValue(ChestBlock.TYPE, ChestType.SINGLE), 50);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps each moving-entity creation in moveBlocks. The tag stored for that destination is
     * removed from the map and attached, so each tag is used at most once; destinations without a
     * tag get nothing.
     */
    @WrapOperation(
            method = "moveBlocks",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/piston/MovingPistonBlock;newMovingBlockEntity(" +
                            "Lnet/minecraft/core/BlockPos;" +
                            "Lnet/minecraft/world/level/block/state/BlockState;" +
                            "Lnet/minecraft/world/level/block/state/BlockState;" +
                            "Lnet/minecraft/core/Direction;" +
                            "ZZ)" +
                            "Lnet/minecraft/world/level/block/entity/BlockEntity;"
            )
    )
    private BlockEntity attachCapturedNbtToMovingEntity(
            BlockPos targetPos,
            BlockState movingBlockState,
            BlockState movedState,
            Direction direction,
            boolean extending,
            boolean isSourcePiston,
            Operation<BlockEntity> original
    ) {
        BlockEntity movingBe = original.call(targetPos, movingBlockState, movedState, direction, extending, isSourcePiston);

        if (movingBe instanceof PistonMovingBlockEntity pmbe) {
            CompoundTag tag = PENDING_CAPTURED.get().remove(targetPos);
            if (tag != null) {
                CarriedBlockData.attach(pmbe, tag);
            }
        }

        return movingBe;
    }

    /**
     * Empties the map when moveBlocks returns, so leftover tags, including any whose destination
     * got no moving entity, do not outlive the move.
     */
    @Inject(method = "moveBlocks", at = @At("RETURN"))
    private void cleanupCapturedNbt(
            Level level,
            BlockPos pistonPos,
            Direction pistonDirection,
            boolean extending,
            CallbackInfoReturnable<Boolean> cir
    ) {
        PENDING_CAPTURED.get().clear();
    }

    /**
     * Returns true when the move must be vetoed: either a pushed block would cross the spawn
     * square relative to the piston, or a listener cancels a probe event for a block that starts
     * or ends outside the piston's chunk.
     */
    @Unique
    private static boolean extensivePistons$crossesProtectedBoundary(
            Level level,
            BlockPos pistonPos,
            boolean extending,
            Direction moveDir,
            List<BlockPos> toPush
    ) {
        // Answering false while a probe is running means a piston moved from inside a probe
        // listener fires no probes of its own.
        if (!ExtensivePistons.isRespectClaimBorders() || PROBE_IN_PROGRESS.get()) {
            return false;
        }

        World bukkitWorld = level.getWorld();
        org.bukkit.block.Block pistonBukkitBlock = CraftBlock.at(level, pistonPos);

        int spawnRadius = Bukkit.getSpawnRadius();
        // The spawn square applies only in the overworld and only with a positive radius.
        if (spawnRadius > 0 && bukkitWorld.getEnvironment() == World.Environment.NORMAL) {
            Location spawn = bukkitWorld.getSpawnLocation();
            // The square covers X and Z only; Y is ignored. With spawn at (0,0) and radius 16, x =
            // 16 is inside and x = 17 is outside.
            boolean pistonInSpawn = Math.abs(pistonPos.getX() - spawn.getBlockX()) <= spawnRadius
                    && Math.abs(pistonPos.getZ() - spawn.getBlockZ()) <= spawnRadius;
            for (BlockPos oldPos : toPush) {
                BlockPos destPos = oldPos.relative(moveDir);
                boolean oldInSpawn = Math.abs(oldPos.getX() - spawn.getBlockX()) <= spawnRadius
                        && Math.abs(oldPos.getZ() - spawn.getBlockZ()) <= spawnRadius;
                boolean destInSpawn = Math.abs(destPos.getX() - spawn.getBlockX()) <= spawnRadius
                        && Math.abs(destPos.getZ() - spawn.getBlockZ()) <= spawnRadius;
                // Any pushed block whose start or end lies on the other side of the square from
                // the piston vetoes the move: piston at x = 15, block moving from 16 to 17, is
                // blocked.
                if (pistonInSpawn != oldInSpawn || pistonInSpawn != destInSpawn) {
                    return true;
                }
            }
        }

        // Shifting by 4 gives the chunk coordinate rounded down, so x = -1 falls in chunk -1, not
        // 0.
        int pistonChunkX = pistonPos.getX() >> 4;
        int pistonChunkZ = pistonPos.getZ() >> 4;

        // The flag stays set for the whole loop, and the finally block resets it even if a
        // listener throws.
        PROBE_IN_PROGRESS.set(true);
        try {
            for (BlockPos oldPos : toPush) {
                BlockPos destPos = oldPos.relative(moveDir);

                // Only blocks that start or end in another chunk are probed; moves entirely inside
                // the piston's own chunk fire nothing.
                boolean crossesChunk = (oldPos.getX() >> 4) != pistonChunkX || (oldPos.getZ() >> 4) != pistonChunkZ
                        || (destPos.getX() >> 4) != pistonChunkX || (destPos.getZ() >> 4) != pistonChunkZ;
                if (crossesChunk) {
                    // Each probe lists just that block's old and new positions, so a protection
                    // listener judges exactly that pair.
                    List<org.bukkit.block.Block> probeBlocks = List.of(
                            CraftBlock.at(level, oldPos),
                            CraftBlock.at(level, destPos)
                    );
                    BlockFace face = CraftBlock.notchToBlockFace(moveDir);
                    BlockPistonEvent probe = extending
                            ? new BlockPistonExtendEvent(pistonBukkitBlock, probeBlocks, face)
                            : new BlockPistonRetractEvent(pistonBukkitBlock, probeBlocks, face);
                    // callEvent() is false when a listener cancels the probe, and one refusal
                    // vetoes the whole move.
                    if (!probe.callEvent()) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            PROBE_IN_PROGRESS.set(false);
        }
    }

    /**
     * Closes every player's view of the inventory at pos, if the block state there holds one.
     */
    @Unique
    private static void extensivePistons$closeViewers(Level level, BlockPos pos) {
        org.bukkit.block.Block bukkitBlock = CraftBlock.at(level, pos);
        if (bukkitBlock.getState(false) instanceof InventoryHolder holder) {
            // The list is copied first because closing a view removes that viewer from the list
            // being walked.
            List<HumanEntity> viewers = new ArrayList<>(holder.getInventory().getViewers());
            for (HumanEntity viewer : viewers) {
                viewer.closeInventory();
            }
        }
    }
}
