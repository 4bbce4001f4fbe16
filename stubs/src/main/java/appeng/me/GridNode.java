// Stand-in for AE2's GridNode (AE2 is not served by any registry).
package appeng.me;

import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEItemKey;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;

/** One block entity or part on its level's grid, owned by the player who placed it. */
public record GridNode(Grid getGrid, Object getOwner, UUID getOwningPlayerProfileId, AEItemKey getVisualRepresentation,
        Object service) implements IGridNode {
    @Override
    public boolean isActive() { return getGrid.isActive(this); }

    @Override
    public boolean meetsChannelRequirements() { return getGrid.hasChannel(this); }

    @Override
    public <T> T getService(Class<T> type) { return type.isInstance(service) ? type.cast(service) : null; }

    /** The item id of what this node stands for, e.g. ae2:controller. */
    String id() { return BuiltInRegistries.ITEM.getKey(getVisualRepresentation.getItem()).toString(); }
}
