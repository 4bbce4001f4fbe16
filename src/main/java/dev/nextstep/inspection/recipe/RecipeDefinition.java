/*
 * A validated recipe description for MaterialAllocator. Construction rejects blank or over-long
 * IDs and types, non-positive output, empty or oversized slot lists, and too much ingredient ID
 * text.
 */
package dev.nextstep.inspection.recipe;

import java.util.List;

public record RecipeDefinition(String recipeId, String recipeType, int outputPerCraft, List<IngredientRequirement> ingredients) {
    private static final int MAX_TEXT_BYTES = 16_384;

    public RecipeDefinition {
        if (recipeId == null || recipeId.isBlank() || recipeType == null || recipeType.isBlank()) {
            throw new IllegalArgumentException("Recipe ID and type are required");
        }
        if (recipeId.length() > 256 || recipeType.length() > 256) {
            throw new IllegalArgumentException("Recipe ID outside supported bounds");
        }
        if (outputPerCraft <= 0) {
            throw new IllegalArgumentException("Recipe output must be positive");
        }
        // Copying before the size checks means later changes to the caller's list cannot bypass
        // them.
        ingredients = List.copyOf(ingredients);
        if (ingredients.isEmpty() || ingredients.size() > MaterialAllocator.MAX_INGREDIENTS) {
            throw new IllegalArgumentException("Recipe input slots outside supported bounds");
        }
        // This counts String.length chars rather than encoded bytes; 32 slots of 32 IDs at 256
        // chars each could reach 262,144, far past the limit.
        long textBytes = ingredients.stream()
                .flatMap(ingredient -> ingredient.alternatives().stream())
                .mapToLong(String::length)
                .sum();
        if (textBytes > MAX_TEXT_BYTES) {
            throw new IllegalArgumentException("Recipe ingredient text outside supported transport bounds");
        }
    }
}
