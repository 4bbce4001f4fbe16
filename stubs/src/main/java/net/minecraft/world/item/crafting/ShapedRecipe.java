// Stand-in for Minecraft's ShapedRecipe, a shaped crafting recipe: the grid's cells, row by row (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ShapedRecipe extends BasicRecipe {
    public ShapedRecipe(List<Ingredient> cells, ItemStack result) { super(RecipeType.CRAFTING, cells, result); }
}
