// Stand-in for Minecraft's AbstractContainerMenu: slots, the cursor stack and the container id (Minecraft is not served by any registry).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** The 27 main slots, then the 9 hotbar slots. */
    protected void addPlayerSlots(Inventory inventory) {
        for (int slot = 9; slot < 36; slot++) addSlot(new Slot(inventory, slot));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, slot));
    }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract boolean stillValid(Player player);

    /** Closing returns the cursor stack to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
