// Stand-in for Minecraft's ItemContainerContents, the items inside a container item (Minecraft is not served by any registry).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items.stream().map(ItemStack::copy).toList(); }
    public static ItemContainerContents fromItems(List<ItemStack> items) { return new ItemContainerContents(items); }
    public Iterable<ItemStack> nonEmptyItems() { return items.stream().filter(stack -> !stack.isEmpty()).toList(); }
}
