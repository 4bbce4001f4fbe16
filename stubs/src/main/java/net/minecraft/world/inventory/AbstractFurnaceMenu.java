// Stand-in for Minecraft's furnace menus (furnace, smoker, blast furnace) (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class AbstractFurnaceMenu extends ContainerMenu {
    public AbstractFurnaceMenu(int containerId, Inventory inventory, Container container) {
        super(containerId, inventory, container);
    }
}
