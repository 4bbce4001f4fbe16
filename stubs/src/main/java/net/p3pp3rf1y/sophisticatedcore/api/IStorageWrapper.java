// Stand-in for Sophisticated Core's IStorageWrapper (Sophisticated Core is not served by any registry).
package net.p3pp3rf1y.sophisticatedcore.api;

import java.util.Optional;
import java.util.UUID;

import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public interface IStorageWrapper {
    InventoryHandler getInventoryHandler();

    Optional<UUID> getContentsUuid();
}
