// Stand-in for Minecraft's AbstractFurnaceMenu (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractFurnaceMenu extends ContainerMenu {
    protected AbstractFurnaceMenu(int containerId, Inventory inventory, Container container) {
        super(containerId, inventory, container);
    }
}
