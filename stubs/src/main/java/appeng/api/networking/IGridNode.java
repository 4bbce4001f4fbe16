// Stand-in for AE2's IGridNode (AE2 is not served by any registry).
package appeng.api.networking;

import appeng.api.stacks.AEItemKey;

import java.util.UUID;

public interface IGridNode {
    IGrid getGrid();

    UUID getOwningPlayerProfileId();

    boolean isActive();

    boolean meetsChannelRequirements();

    Object getOwner();

    AEItemKey getVisualRepresentation();

    <T> T getService(Class<T> type);
}
