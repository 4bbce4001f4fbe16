// Stand-in for Minecraft's ChestMenu, the chest and barrel menu (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends ContainerMenu {
    public ChestMenu(int containerId, Inventory inventory, Container container) {
        super(containerId, inventory, container);
    }
}
