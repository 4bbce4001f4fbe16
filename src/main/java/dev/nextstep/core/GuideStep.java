package dev.nextstep.core;

import java.util.List;

/** One lesson of the guide: its prerequisites, the items and blocks that evidence it, and its quest. */
public record GuideStep(
        String id,
        String category,
        List<String> prerequisites,
        List<String> items,
        List<String> blocks,
        String questId,
        boolean manual,
        int order
) {
}
