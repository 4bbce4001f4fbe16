/*
 * Holds one AE2 network inspection result. The constructor copies each collection into an
 * unmodifiable form, and unavailable builds an empty result carrying just a status and one fact.
 */
package dev.nextstep.inspection.ae;

import java.util.List;
import java.util.Map;
import java.util.Set;

public record AeInspection(String status, Map<String, Long> itemCounts, Set<String> completedSteps,
                           List<String> facts, Map<String, Long> metrics) {
    public AeInspection {
        itemCounts = Map.copyOf(itemCounts);
        completedSteps = Set.copyOf(completedSteps);
        facts = List.copyOf(facts);
        metrics = Map.copyOf(metrics);
    }

    public static AeInspection unavailable(String status, String fact) {
        return new AeInspection(status, Map.of(), Set.of(), List.of(fact), Map.of());
    }
}
