/*
 * Per-slot allocation result; missing is null when observed quantities were incomplete.
 */
package dev.nextstep.inspection.recipe;

import java.util.List;

public record IngredientNeed(List<String> alternatives, long required, long allocated, Long missing, boolean consumed) {
    public IngredientNeed {
        alternatives = List.copyOf(alternatives);
    }
}
