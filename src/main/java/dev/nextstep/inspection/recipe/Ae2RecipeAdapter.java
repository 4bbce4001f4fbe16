/*
 * Converts an AE2 inscriber recipe into the generic input slots that RecipeInspector plans with.
 * RecipeInspector calls supports before it calls inputs.
 */
package dev.nextstep.inspection.recipe;

import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.crafting.Recipe;

final class Ae2RecipeAdapter {
    private Ae2RecipeAdapter() {
    }

    static boolean supports(Recipe<?> recipe) {
        // This is an exact class match, so subclasses of InscriberRecipe are not accepted.
        return recipe.getClass() == InscriberRecipe.class;
    }

    static List<IngredientRequirement> inputs(Recipe<?> recipe) {
        InscriberRecipe inscriber = (InscriberRecipe) recipe;
        // Only PRESS recipes mark top and bottom as consumed; for any other process type they are
        // not consumed, so the allocator requires them once regardless of craft count.
        boolean consumesPresses = inscriber.getProcessType() == InscriberProcessType.PRESS;
        List<IngredientRequirement> inputs = new ArrayList<>();
        RecipeInspector.addInput(inputs, inscriber.getMiddleInput(), true);
        RecipeInspector.addInput(inputs, inscriber.getTopOptional(), consumesPresses);
        RecipeInspector.addInput(inputs, inscriber.getBottomOptional(), consumesPresses);
        return inputs;
    }
}
