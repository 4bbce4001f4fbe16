// Stand-in for AE2's InscriberRecipe (AE2 is not served by any registry).
package appeng.recipes.handlers;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/** The inscriber makes the output from the middle input, pressed between the top and bottom ones. */
public record InscriberRecipe(Ingredient getMiddleInput, ItemStack output, Ingredient getTopOptional,
        Ingredient getBottomOptional, InscriberProcessType getProcessType) implements Recipe<Container> {
    public static final RecipeType<InscriberRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ae2", "inscriber"));

    @Override
    public ItemStack getResultItem(RegistryAccess registries) { return output.copy(); }

    @Override
    public List<Ingredient> getIngredients() { return List.of(getTopOptional, getMiddleInput, getBottomOptional); }

    @Override
    public RecipeType<?> getType() { return TYPE; }
}
