// Stand-in for AE2's GridNode (AE2 is not served by any registry).
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEItemKey;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;

/** One block entity or part on its level's grid, owned by the player who placed it. */
public final class GridNode implements IGridNode {
    private final Grid grid;
    private final Object owner;
    private final UUID player;
    private final AEItemKey visual;
    private final Object service;

    GridNode(Grid grid, Object owner, UUID player, AEItemKey visual, Object service) {
        this.grid = grid;
        this.owner = owner;
        this.player = player;
        this.visual = visual;
        this.service = service;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public UUID getOwningPlayerProfileId() {
        return player;
    }

    @Override
    public boolean isActive() {
        return grid.isActive(this);
    }

    @Override
    public boolean meetsChannelRequirements() {
        return grid.hasChannel(this);
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public AEItemKey getVisualRepresentation() {
        return visual;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(service) ? type.cast(service) : null;
    }

    /** The item id of what this node stands for, e.g. ae2:controller. */
    String id() {
        return BuiltInRegistries.ITEM.getKey(visual.getItem()).toString();
    }
}
