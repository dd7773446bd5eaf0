/*
 * Replaces the piston push reaction that block states report. Blacklisted blocks become immovable
 * and whitelisted blocks push and pull. Shulker boxes also push and pull while pushable block
 * entities are on.
 */
package com.talmemex.extensivePistons.mixin;

import com.talmemex.extensivePistons.ExtensivePistons;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {

    @Shadow public abstract Block getBlock();

    @ModifyReturnValue(
            method = "getPistonPushReaction",
            at = @At("RETURN")
    )
    private PushReaction modifyPushReaction(PushReaction original) {
        Block block = this.getBlock();

        // Both lists are checked before the shulker rule, so a blacklisted shulker box stays
        // immovable even when block entities may move.
        if (ExtensivePistons.isBlacklisted(block)) {
            return PushReaction.IMMOVEABLE;
        }

        if (ExtensivePistons.isWhitelisted(block)) {
            return PushReaction.PUSH_PULL;
        }

        if (ExtensivePistons.isPushableTileEntities() && block instanceof ShulkerBoxBlock) {
            return PushReaction.PUSH_PULL;
        }

        // Every other block keeps the reaction vanilla computed.
        return original;
    }
}
