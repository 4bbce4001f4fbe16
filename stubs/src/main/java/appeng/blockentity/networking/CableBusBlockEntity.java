// Stand-in for AE2's CableBusBlockEntity (AE2 is not served by any registry).
package appeng.blockentity.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.storage.ITerminalHost;
import appeng.items.parts.PartItem;
import appeng.parts.AEBasePart;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A cable bus: the cable in the centre (no face) and one part per face. */
public class CableBusBlockEntity extends BlockEntity implements IPartHost {
    private final Map<Direction, AEBasePart> parts = new LinkedHashMap<>();

    public CableBusBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    public IPart getPart(Direction side) { return parts.get(side); }

    /** Puts a new part of that item on the face, replacing the one there. */
    public void setPart(Direction side, PartItem item, UUID owner) {
        AEBasePart old = parts.remove(side);
        if (old != null) old.removeFromWorld();
        parts.put(side, item.createPart(this, side, owner));
    }

    /** What a player opens: the part on the aimed face, else the first terminal; null when neither. */
    public AEBasePart menuTarget(Direction aimed) {
        AEBasePart part = parts.get(aimed);
        if (aimed != null && part != null) return part;
        return parts.values().stream().filter(ITerminalHost.class::isInstance).findFirst().orElse(null);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        List.copyOf(parts.values()).forEach(AEBasePart::removeFromWorld);
    }
}
