// Stand-in for AE2's networked block entities (AE2 is not served by any registry).
package appeng.blockentity;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.me.Grid;
import appeng.me.GridNode;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** An AE2 block entity: once placed, one node on its level's grid owned by the placing player. */
public class AEBaseBlockEntity extends BlockEntity implements IActionHost {
    private GridNode node;

    public AEBaseBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    /** Joins the grid once; placing the same block again keeps the first node and owner. */
    public void placed(UUID owner) {
        if (node == null) node = Grid.of(level).join(this, owner, getBlockState().getBlock(), service());
    }

    /** What this block offers the grid through IGridNode.getService, or null. */
    protected Object service() { return null; }

    @Override
    public IGridNode getActionableNode() { return node; }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (node != null) Grid.of(level).leave(node);
    }
}
