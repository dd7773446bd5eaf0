/*
 * Adjusts how PistonStructureResolver judges a push. The fixed block limit in addBlockLine comes
 * from configuration. A successful resolve is turned into a failure if any block would end up
 * outside the world's height range, or if too many block entities would move.
 */
package com.talmemex.extensivePistons.mixin;

import com.talmemex.extensivePistons.ExtensivePistons;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(PistonStructureResolver.class)
public class PistonStructureResolverMixin {

    @Shadow @Final
    private Level level;

    @Shadow @Final
    private Direction pushDirection;

    @Shadow @Final
    private List<BlockPos> toPush;

    @Shadow @Final
    private List<BlockPos> toDestroy;

    /**
     * Replaces each literal 12 in addBlockLine, the vanilla push limit, with the configured value.
     */
    @ModifyConstant(
            method = "addBlockLine",
            constant = @Constant(intValue = 12)
    )
    private int modifyPushLimit(int original) {
        return ExtensivePistons.getPushLimit();
    }

    @ModifyReturnValue(
            method = "resolve",
            at = @At("RETURN")
    )
    private boolean validateBoundsAndTileEntityCap(boolean resolved) {
        // A failed resolve stays failed, so this check can only turn success into failure.
        if (!resolved) {
            return false;
        }

        int tileEntityCount = 0;
        final int maxTileEntities = ExtensivePistons.getMaxTileEntitiesPerPush();

        for (BlockPos pos : this.toPush) {
            BlockPos dest = pos.relative(this.pushDirection);

            // Only the destination height is tested: pushing a block on the top layer upward
            // fails, however short the push list.
            if (dest.getY() > this.level.getMaxY() || dest.getY() < this.level.getMinY()) {
                return false;
            }

            BlockState state = this.level.getBlockState(pos);
            if (state.hasBlockEntity()) {
                tileEntityCount++;

                // The limit itself is allowed: with a maximum of 2, the third block entity fails
                // the push, and a maximum of 0 rejects any.
                if (tileEntityCount > maxTileEntities) {
                    return false;
                }
            }
        }

        return true;
    }
}
