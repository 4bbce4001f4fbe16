// Stand-in for Minecraft's furnace block entity: input, fuel and result slots (Minecraft is not served by any registry).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) { super(pos, state, 3); }
}
