package dev.nextstep.inspection;

import dev.nextstep.inspection.recipe.RecipeReport;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Inspection result for one guide step. */
public record InspectionReport(
        int sequence,
        String stepId,
        String dimension,
        String scope,
        String sourceState,
        long ageTicks,
        String containerLabel,
        boolean quantitiesComplete,
        int distinctItems,
        long totalItems,
        List<Stock> stocks,
        boolean stocksTruncated,
        List<String> notes,
        RecipeReport recipe,
        Machine machine,
        Network network,
        Set<String> checkedSteps) {

    /** @param count total count @param item model item */
    public record Stock(String item, long count) {}

    /** @param energy stored energy @param status machine summary */
    public record Machine(
            String item,
            String position,
            long energy,
            long capacity,
            String status,
            int progress,
            int total,
            List<String> facts) {}

    /** @param metrics named numeric values */
    public record Network(
            String status, List<String> facts, Map<String, Long> metrics) {}
}
