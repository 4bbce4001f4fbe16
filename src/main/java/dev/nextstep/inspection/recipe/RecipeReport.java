/*
 * Outcome of RecipeInspector.inspect: a status code, the target ID, ranked plans, and counts plus
 * reason codes in detail.
 */
package dev.nextstep.inspection.recipe;

import java.util.List;

public record RecipeReport(
        String status,
        String targetItem,
        int requestedOutput,
        List<RecipePlan> plans,
        boolean candidatesTruncated,
        String detail) {
    public RecipeReport {
        plans = List.copyOf(plans);
    }
}
