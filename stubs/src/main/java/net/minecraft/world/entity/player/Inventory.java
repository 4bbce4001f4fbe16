// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour, 1 offhand (Minecraft is not served by any registry).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));

    @Override
    public int getContainerSize() { return slots.size(); }

    @Override
    public ItemStack getItem(int slot) { return slots.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { slots.set(slot, stack); }

    /** Tops up matching main stacks, then fills empty main slots; false when some of the stack stays behind. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
                ItemStack held = slots.get(slot);
                if (pass == 0 ? !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) : held.isEmpty()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - held.getCount());
                    if (held.isEmpty()) {
                        slots.set(slot, stack.copyWithCount(moved));
                    } else {
                        held.grow(moved);
                    }
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
        return stack.isEmpty();
    }

    public void clearContent() { Collections.fill(slots, ItemStack.EMPTY); }
}
