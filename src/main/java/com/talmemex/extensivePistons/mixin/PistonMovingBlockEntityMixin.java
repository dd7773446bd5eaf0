/*
 * Carries saved block entity data through a piston move and scales move speed.
 * PistonBaseBlockMixin attaches a tag to each PistonMovingBlockEntity. When tick() or finalTick()
 * returns and a real block entity stands at that position, the tag is loaded into it and clients
 * and neighbours are updated. Progress per tick is multiplied by the configured piston speed.
 */
package com.talmemex.extensivePistons.mixin;

import com.talmemex.extensivePistons.CarriedBlockData;
import com.talmemex.extensivePistons.ExtensivePistons;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PistonMovingBlockEntity.class)
public abstract class PistonMovingBlockEntityMixin extends BlockEntity {

    public PistonMovingBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Each 0.5f literal in tick is multiplied by the configured speed: a speed of 2 gives 1.0f and
     * a speed of 0.5 gives 0.25f.
     */
    @ModifyConstant(
            method = "tick",
            constant = @Constant(floatValue = 0.5f)
    )
    private static float modifyPistonAnimationSpeed(float originalStep) {
        return originalStep * ExtensivePistons.getPistonSpeed();
    }

    // called at the return of both finalTick() and tick()
    @Unique
    private static void extensivePistons$applyData(String source, Level level, BlockPos pos, PistonMovingBlockEntity movingBe) {
        if (level.isClientSide()) {
            return;
        }

        BlockEntity newBe = level.getBlockEntity(pos);
        // While the block is still moving, the entity at pos is the moving entity itself or
        // nothing, so the tag stays attached for a later call.
        if (newBe == null || newBe == movingBe) {
            return;
        }

        CompoundTag data = CarriedBlockData.detach(movingBe);
        if (data != null) {
            // Loads the saved data into the freshly placed block entity, restoring what was
            // captured at the start of the move.
            newBe.loadWithComponents(TagValueInput.create(
                    ProblemReporter.DISCARDING,
                    level.registryAccess(),
                    data
            ));
            newBe.setChanged();

            BlockState placedState = level.getBlockState(pos);
            // Sends the restored data to clients and notifies neighbours, so they see the restored
            // contents rather than the empty block entity the move placed.
            level.sendBlockUpdated(pos, placedState, placedState, 3);
            level.updateNeighborsAt(pos, placedState.getBlock());
        }
    }

    @Inject(method = "finalTick", at = @At("RETURN"))
    private void onFinalTickReturn(CallbackInfo ci) {
        // level on a block entity can be null, so the data is applied only once it is set.
        if (this.level != null) {
            extensivePistons$applyData("finalTick", this.level, this.worldPosition, (PistonMovingBlockEntity) (Object) this);
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private static void onTickReturn(
            Level level, BlockPos pos, BlockState state,
            PistonMovingBlockEntity blockEntity, CallbackInfo ci) {

        extensivePistons$applyData("tick", level, pos, blockEntity);
    }
}
