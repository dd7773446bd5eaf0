/*
 * Keeps a side table from piston-moving block entities to NBT compounds: a tag is attached to an
 * entity and later detached, which returns it and drops the entry.
 */
package com.talmemex.extensivePistons;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;

import org.jetbrains.annotations.Nullable;

public final class CarriedBlockData {

    /**
     * Weak keys let an entry disappear once its entity is no longer strongly referenced; the
     * synchronized wrapper serializes puts and removes.
     */
    private static final Map<PistonMovingBlockEntity, CompoundTag> ENTITY_NBT =
            Collections.synchronizedMap(new WeakHashMap<>());

    private CarriedBlockData() {
    }

    public static void attach(PistonMovingBlockEntity movingBe, CompoundTag tag) {
        ENTITY_NBT.put(movingBe, tag);
    }

    @Nullable
    public static CompoundTag detach(PistonMovingBlockEntity movingBe) {
        return ENTITY_NBT.remove(movingBe);
    }
}
