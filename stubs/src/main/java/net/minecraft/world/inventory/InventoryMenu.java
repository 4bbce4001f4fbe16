// Stand-in for Minecraft's InventoryMenu, the player's own menu (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        addPlayerSlots(inventory);
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
