// Stand-in for AE2's CraftingBlockEntity (AE2 is not served by any registry).
package appeng.blockentity.crafting;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A crafting unit: its own CPU. */
public class CraftingBlockEntity extends AEBaseBlockEntity {
    public final CraftingCPUCluster cluster = new CraftingCPUCluster(this);

    public CraftingBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
}
