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
public final class InscriberRecipe implements Recipe<Container> {
    public static final RecipeType<InscriberRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ae2", "inscriber"));
    private final Ingredient middle;
    private final ItemStack output;
    private final Ingredient top;
    private final Ingredient bottom;
    private final InscriberProcessType processType;

    public InscriberRecipe(Ingredient middle, ItemStack output, Ingredient top, Ingredient bottom,
            InscriberProcessType processType) {
        this.middle = middle;
        this.output = output;
        this.top = top;
        this.bottom = bottom;
        this.processType = processType;
    }

    public Ingredient getMiddleInput() {
        return middle;
    }

    public Ingredient getTopOptional() {
        return top;
    }

    public Ingredient getBottomOptional() {
        return bottom;
    }

    public InscriberProcessType getProcessType() {
        return processType;
    }

    @Override
    public ItemStack getResultItem(RegistryAccess registries) {
        return output.copy();
    }

    @Override
    public List<Ingredient> getIngredients() {
        return List.of(top, middle, bottom);
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
