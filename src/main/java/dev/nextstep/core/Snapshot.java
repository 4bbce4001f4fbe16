/*
 * Normalises one player context's observations into immutable collections for GuideEngine. Null
 * collections become empty, every identifier and evidence key must be non-blank, and evidence
 * values must be non-null.
 */
package dev.nextstep.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Immutable facts used by GuideEngine and persisted progress evidence for one player context. */
public record Snapshot(
        Set<String> inventoryItems,
        Set<String> nearbyBlocks,
        Set<String> completedQuests,
        Map<String, String> savedEvidence,
        Set<String> registeredItems,
        Set<String> registeredBlocks
) {
    public Snapshot {
        inventoryItems = copyIdentifiers(inventoryItems, "inventoryItems");
        nearbyBlocks = copyIdentifiers(nearbyBlocks, "nearbyBlocks");
        completedQuests = copyIdentifiers(completedQuests, "completedQuests");
        registeredItems = copyIdentifiers(registeredItems, "registeredItems");
        registeredBlocks = copyIdentifiers(registeredBlocks, "registeredBlocks");
        savedEvidence = copyEvidence(savedEvidence);
    }

    /**
     * Null or blank elements fail here with the field name in the message, before Set.copyOf
     * builds the immutable copy.
     */
    private static Set<String> copyIdentifiers(Set<String> values, String field) {
        if (values == null) {
            return Set.of();
        }
        for (String value : values) {
            requireIdentifier(value, field);
        }
        return Set.copyOf(values);
    }

    private static Map<String, String> copyEvidence(Map<String, String> values) {
        if (values == null) {
            return Map.of();
        }
        // Each entry is validated first, so a bad key or value is reported with a specific message
        // before Map.copyOf builds the immutable map.
        Map<String, String> result = new LinkedHashMap<>();
        values.forEach((id, evidence) -> {
            requireIdentifier(id, "savedEvidence key");
            // Only null is rejected; an empty evidence string is kept and still marks its step
            // complete in GuideEngine.
            if (evidence == null) {
                throw new IllegalArgumentException("savedEvidence values must not be null");
            }
            result.put(id, evidence);
        });
        return Map.copyOf(result);
    }

    /**
     * Blank means empty or whitespace only.
     */
    private static void requireIdentifier(String value, String field) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(field + " entries must not be blank");
        }
    }
}
