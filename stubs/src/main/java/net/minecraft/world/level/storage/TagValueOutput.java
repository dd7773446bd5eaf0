// Stand-in of the server's TagValueOutput: a block entity saves its data into a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput {

    private final CompoundTag tag = new CompoundTag();

    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        return new TagValueOutput();
    }

    public void putStringList(String key, List<String> values) {
        tag.put(key, List.copyOf(values));
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
