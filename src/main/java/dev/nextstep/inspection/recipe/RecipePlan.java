/*
 * One recipe option; missingUnits is null when observed counts were incomplete.
 */
package dev.nextstep.inspection.recipe;

import java.util.List;

public record RecipePlan(String recipeId, String recipeType, int outputPerCraft, long crafts, long requiredUnits,
        Long missingUnits, List<IngredientNeed> ingredients, String note) {
    public RecipePlan {
        ingredients = List.copyOf(ingredients);
    }
}
