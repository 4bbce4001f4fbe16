// Stand-in for Minecraft's Item (Minecraft is not served by any registry).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.ItemCapability;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;

    public Item() { this(64); }
    /**
     * Takes a bare stack size, not the Item.Properties that Minecraft's Item takes.
     */
    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    @Override
    public Item asItem() { return this; }

    public int getMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    /** Capability hook for ItemStack.getCapability; items that expose one override it. */
    public <T> T getCapability(ItemStack stack, ItemCapability<T, Void> capability) { return null; }

    /**
     * Gives the full id with namespace, where Minecraft's Item gives only the path.
     */
    @Override
    public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }
}
