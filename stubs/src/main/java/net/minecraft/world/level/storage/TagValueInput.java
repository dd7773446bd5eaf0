// Stand-in of the server's TagValueInput: a block entity loads its data from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput {

    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static TagValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String key) {
        return tag.get(key) instanceof List<?> values ? (List<String>) values : List.of();
    }
}
