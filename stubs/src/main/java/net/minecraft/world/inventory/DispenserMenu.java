// Stand-in for Minecraft's DispenserMenu, the dispenser and dropper menu (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class DispenserMenu extends ContainerMenu {
    public DispenserMenu(int containerId, Inventory inventory, Container container) {
        super(containerId, inventory, container);
    }
}
