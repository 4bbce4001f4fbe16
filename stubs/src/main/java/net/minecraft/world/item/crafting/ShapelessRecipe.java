// Stand-in for Minecraft's ShapelessRecipe, a shapeless crafting recipe (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe extends BasicRecipe {
    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        super(RecipeType.CRAFTING, ingredients, result);
    }
}
