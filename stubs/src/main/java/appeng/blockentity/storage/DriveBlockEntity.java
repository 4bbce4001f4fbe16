// Stand-in for AE2's DriveBlockEntity (AE2 is not served by any registry).
package appeng.blockentity.storage;

import appeng.api.stacks.KeyCounter;
import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A drive: the items its cells hold. */
public class DriveBlockEntity extends AEBaseBlockEntity {
    public final KeyCounter items = new KeyCounter();

    public DriveBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
}
