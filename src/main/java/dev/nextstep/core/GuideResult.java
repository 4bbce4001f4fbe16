/*
 * Holds one step's evaluated status; null evidence becomes empty and missing prerequisites become
 * an immutable list, empty when null.
 */
package dev.nextstep.core;

import java.util.List;
import java.util.Objects;

public record GuideResult(
        GuideStep step,
        Status status,
        String evidence,
        List<String> missingPrerequisites
) {
    public GuideResult {
        step = Objects.requireNonNull(step, "step");
        status = Objects.requireNonNull(status, "status");
        evidence = evidence == null ? "" : evidence;
        missingPrerequisites = missingPrerequisites == null ? List.of() : List.copyOf(missingPrerequisites);
    }
}
