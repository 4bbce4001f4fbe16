// Stand-in for Mekanism's TileEntityProgressMachine (Mekanism is not served by any registry).
package mekanism.common.tile.prefab;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityProgressMachine extends TileEntityRecipeMachine {
    public final int ticksRequired;
    /**
     * Nothing in this class advances it as the machine runs.
     */
    public int operatingTicks;

    public TileEntityProgressMachine(BlockPos pos, BlockState state, int capacity, int ticksRequired) {
        super(pos, state, capacity);
        this.ticksRequired = ticksRequired;
    }

    public int getOperatingTicks() { return operatingTicks; }
    public int getTicksRequired() { return ticksRequired; }
}
