// Stand-in for Minecraft's RecipeType (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T extends Recipe<?>> {
    /**
     * Typed with Recipe<?> here, where Minecraft types CRAFTING as RecipeType<CraftingRecipe>.
     */
    public static final RecipeType<Recipe<?>> CRAFTING = simple(ResourceLocation.withDefaultNamespace("crafting"));
    public static final RecipeType<SmeltingRecipe> SMELTING = simple(ResourceLocation.withDefaultNamespace("smelting"));

    private RecipeType() {}

    public static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new RecipeType<>());
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(this)); }
}
