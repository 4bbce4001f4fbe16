// Stand-in for Minecraft's Recipe (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    ItemStack getResultItem(RegistryAccess registries);

    /** One entry a slot; blank grid cells are empty ingredients. */
    List<Ingredient> getIngredients();

    RecipeType<?> getType();
}
