// Stand-in of the server's ChestBlockEntity: the chest's stacks and the players viewing it.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.bukkit.entity.HumanEntity;

public class ChestBlockEntity extends BlockEntity implements Container {

    /** One entry a stack, such as "3 minecraft:stone". */
    public final List<String> items = new ArrayList<>();
    /** The players who have the chest open, which Paper keeps for Bukkit's inventory. */
    public final List<HumanEntity> viewers = new ArrayList<>();

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }

    @Override
    public void saveWithoutMetadata(TagValueOutput output) {
        output.putStringList("Items", items);
    }

    @Override
    public void loadWithComponents(TagValueInput input) {
        items.clear();
        items.addAll(input.getStringList("Items"));
    }

    @Override
    public void clearContent() {
        items.clear();
    }
}
