// Stand-in for Sophisticated Backpacks' BackpackWrapper (Sophisticated Backpacks is not served by any registry).
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

/** A backpack's contents live in the game's backpack storage, keyed by the uuid on the item. */
public class BackpackWrapper implements IStorageWrapper {
    public static final DataComponentType<UUID> STORAGE_UUID = new DataComponentType<>();
    private static final Map<UUID, BackpackWrapper> STORAGE = new HashMap<>();
    private final UUID uuid;
    private final InventoryHandler inventory = new InventoryHandler(27);

    private BackpackWrapper(UUID uuid) { this.uuid = uuid; }

    public static Optional<BackpackWrapper> fromExistingData(ItemStack stack) {
        UUID id = stack.get(STORAGE_UUID);
        return Optional.ofNullable(id == null ? null : STORAGE.get(id));
    }

    /** The backpack's storage, created on first use with a new uuid put on the stack. */
    public static BackpackWrapper fromStack(ItemStack stack) {
        UUID id = stack.get(STORAGE_UUID);
        if (id == null) {
            id = UUID.randomUUID();
            stack.set(STORAGE_UUID, id);
        }
        return STORAGE.computeIfAbsent(id, BackpackWrapper::new);
    }

    @Override
    public InventoryHandler getInventoryHandler() { return inventory; }

    @Override
    public Optional<UUID> getContentsUuid() { return Optional.of(uuid); }
}
