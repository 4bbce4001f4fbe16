// Stand-in for Minecraft's BrewingStandMenu, the brewing stand menu (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class BrewingStandMenu extends ContainerMenu {
    public BrewingStandMenu(int containerId, Inventory inventory, Container container) {
        super(containerId, inventory, container);
    }
}
