// Stand-in helper for Minecraft's block container menus: the container's slots, then the player's (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

abstract class ContainerMenu extends AbstractContainerMenu {
    private final Container container;

    ContainerMenu(int containerId, Inventory inventory, Container container) {
        super(containerId);
        this.container = container;
        for (int slot = 0; slot < container.getContainerSize(); slot++) addSlot(new Slot(container, slot));
        addPlayerSlots(inventory);
    }

    @Override
    public boolean stillValid(Player player) { return container.stillValid(player); }
}
