// Stand-in for AE2's IGrid (AE2 is not served by any registry).
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    IPathingService getPathingService();

    ICraftingService getCraftingService();

    Iterable<IGridNode> getNodes();

    int size();

    boolean isEmpty();
}
