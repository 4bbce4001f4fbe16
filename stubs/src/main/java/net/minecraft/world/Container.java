// Stand-in for Minecraft's Container, a fixed row of item slots (Minecraft is not served by any registry).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default boolean stillValid(Player player) { return true; }
}
