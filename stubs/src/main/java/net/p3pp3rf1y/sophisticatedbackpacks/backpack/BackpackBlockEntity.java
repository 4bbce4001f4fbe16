// Stand-in for Sophisticated Backpacks' BackpackBlockEntity (Sophisticated Backpacks is not served by any registry).
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BackpackBlockEntity extends BlockEntity {
    final ItemStack backpack;

    public BackpackBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        backpack = new ItemStack(state.getBlock());
    }
}
