// Stand-in for Sophisticated Core's InventoryHandler, a storage's item slots (Sophisticated Core is not served by any registry).
package net.p3pp3rf1y.sophisticatedcore.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InventoryHandler implements IItemHandler, Container {
    private final List<ItemStack> items;

    public InventoryHandler(int slots) { items = new ArrayList<>(Collections.nCopies(slots, ItemStack.EMPTY)); }

    @Override
    public int getSlots() { return items.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return items.get(slot); }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /** Moves the stack into matching or empty slots in slot order; returns what did not fit. */
    public ItemStack insertItem(ItemStack stack) {
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty() || ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - held.getCount());
                items.set(slot, stack.copyWithCount(held.getCount() + moved));
                stack = stack.copyWithCount(stack.getCount() - moved);
            }
        }
        return stack;
    }
}
