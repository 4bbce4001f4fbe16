// Stand-in for Sophisticated Core's StorageContainerMenuBase (Sophisticated Core is not served by any registry).
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/** The storage's slots first, then the player's. */
public class StorageContainerMenuBase extends AbstractContainerMenu {
    private final IStorageWrapper storageWrapper;
    private final Optional<BlockPos> blockPosition;

    public StorageContainerMenuBase(int containerId, Inventory inventory, IStorageWrapper storageWrapper,
            Optional<BlockPos> blockPosition) {
        super(containerId);
        this.storageWrapper = storageWrapper;
        this.blockPosition = blockPosition;
        // Only storage and player slots are added here; Sophisticated Core's menu also adds slots
        // for upgrades.
        for (int slot = 0; slot < storageWrapper.getInventoryHandler().getSlots(); slot++) {
            addSlot(new Slot(storageWrapper.getInventoryHandler(), slot));
        }
        addPlayerSlots(inventory);
    }

    public Optional<BlockPos> getBlockPosition() { return blockPosition; }
    public IStorageWrapper getStorageWrapper() { return storageWrapper; }
    public boolean isStorageInventorySlot(int index) { return index < storageWrapper.getInventoryHandler().getSlots(); }

    @Override
    public boolean stillValid(Player player) {
        return blockPosition.map(pos -> player.level().getBlockEntity(pos) != null).orElse(true);
    }
}
