/*
 * A validated input slot holds a set of interchangeable item IDs, a positive per-craft count and a
 * flag saying whether crafting uses the slot up.
 */
package dev.nextstep.inspection.recipe;

import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

public record IngredientRequirement(List<String> alternatives, long countPerCraft, boolean consumed) {
    public IngredientRequirement {
        Objects.requireNonNull(alternatives, "alternatives");
        // The TreeSet drops duplicates and sorts the IDs, and the size bound is checked
        // afterwards, so a list of two identical IDs counts as one alternative.
        var unique = new TreeSet<String>();
        for (String id : alternatives) {
            if (id == null || id.isBlank() || id.length() > 256) {
                throw new IllegalArgumentException("Invalid or oversized ingredient ID");
            }
            unique.add(id);
        }
        if (unique.isEmpty() || unique.size() > MaterialAllocator.MAX_ALTERNATIVES) {
            throw new IllegalArgumentException("Ingredient alternatives outside supported bounds");
        }
        if (countPerCraft <= 0) {
            throw new IllegalArgumentException("Ingredient count must be positive");
        }
        alternatives = List.copyOf(unique);
    }
}
