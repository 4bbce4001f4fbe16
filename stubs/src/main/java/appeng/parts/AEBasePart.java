// Stand-in for AE2's AEBasePart (AE2 is not served by any registry).
package appeng.parts;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.items.parts.PartItem;
import appeng.me.Grid;
import appeng.me.GridNode;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A part on a cable bus face (or the cable itself, on no face): its own node, owned by its placer. */
public class AEBasePart implements IPart, IActionHost {
    private final PartItem item;
    private final CableBusBlockEntity host;
    private final Direction side;
    private final GridNode node;

    public AEBasePart(PartItem item, CableBusBlockEntity host, Direction side, UUID owner) {
        this.item = item;
        this.host = host;
        this.side = side;
        this.node = Grid.of(host.getLevel()).join(this, owner, item, null);
    }

    public IPartHost getHost() { return host; }
    public Direction getSide() { return side; }
    public BlockEntity getBlockEntity() { return host; }

    @Override
    public IPartItem getPartItem() { return item; }

    @Override
    public IGridNode getActionableNode() { return node; }

    public void removeFromWorld() { Grid.of(host.getLevel()).leave(node); }
}
