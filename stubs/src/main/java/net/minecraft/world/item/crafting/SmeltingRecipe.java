// Stand-in for Minecraft's SmeltingRecipe, a furnace recipe (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends BasicRecipe {
    public SmeltingRecipe(Ingredient input, ItemStack result) { super(RecipeType.SMELTING, List.of(input), result); }
}
