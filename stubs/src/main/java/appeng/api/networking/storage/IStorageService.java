// Stand-in for AE2's IStorageService (AE2 is not served by any registry).
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;

public interface IStorageService {
    KeyCounter getCachedInventory();
}
