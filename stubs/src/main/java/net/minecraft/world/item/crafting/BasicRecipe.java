// Stand-in helper for Minecraft's item recipes: slots of ingredients and one result (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

abstract class BasicRecipe implements Recipe<Container> {
    private final RecipeType<?> type;
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    BasicRecipe(RecipeType<?> type, List<Ingredient> ingredients, ItemStack result) {
        this.type = type;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registries) { return result.copy(); }

    @Override
    public List<Ingredient> getIngredients() { return ingredients; }

    @Override
    public RecipeType<?> getType() { return type; }
}
