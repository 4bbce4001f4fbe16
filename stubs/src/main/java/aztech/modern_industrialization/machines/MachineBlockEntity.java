// Stand-in for Modern Industrialization's MachineBlockEntity (Modern Industrialization is not served by any registry).
package aztech.modern_industrialization.machines;

import aztech.modern_industrialization.machines.components.OrientationComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MachineBlockEntity extends BlockEntity {
    private final OrientationComponent orientation;

    public MachineBlockEntity(BlockPos pos, BlockState state, Direction facing) {
        super(pos, state);
        this.orientation = new OrientationComponent(facing);
    }

    public OrientationComponent getOrientation() { return orientation; }
}
