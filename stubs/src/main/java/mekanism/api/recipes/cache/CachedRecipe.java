// Stand-in for Mekanism's CachedRecipe (Mekanism is not served by any registry).
package mekanism.api.recipes.cache;

public abstract class CachedRecipe {
    public interface OperationTracker {
        enum RecipeError {
            NOT_ENOUGH_ENERGY, NOT_ENOUGH_ENERGY_REDUCED_RATE, NOT_ENOUGH_INPUT, NOT_ENOUGH_SECONDARY_INPUT,
            NOT_ENOUGH_LEFT_INPUT, NOT_ENOUGH_RIGHT_INPUT, NOT_ENOUGH_OUTPUT_SPACE, INPUT_DOESNT_PRODUCE_OUTPUT
        }
    }
}
