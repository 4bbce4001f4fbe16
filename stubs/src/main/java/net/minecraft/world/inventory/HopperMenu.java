// Stand-in for Minecraft's HopperMenu, the hopper menu (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class HopperMenu extends ContainerMenu {
    public HopperMenu(int containerId, Inventory inventory, Container container) {
        super(containerId, inventory, container);
    }
}
