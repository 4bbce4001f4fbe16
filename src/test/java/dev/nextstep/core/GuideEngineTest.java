package dev.nextstep.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** GuideEngine's validation, statuses, follow and recommendations, and Snapshot's rules. */
class GuideEngineTest {
    private static final Set<String> REGISTERED = Set.of("i:a", "i:b", "i:c", "i:e", "i:m");
    private static final GuideEngine ENGINE = new GuideEngine(List.of(
            step("c", "y", 1, "i:c", "b"), step("b", "y", 1, "i:b", "a", "a"),
            new GuideStep("a", "x", List.of(), List.of("i:a"), List.of("k:a"), "", false, 0),
            step("d", "x", 2, "i:d", "a"), step("e", "y", 3, "i:e", "d"),
            new GuideStep("q", "x", List.of(), List.of(), List.of(), "Q1", false, 0),
            new GuideStep("m", "y", List.of("a"), List.of("i:m"), List.of(), "QM", true, 5),
            step("z", "x", 6, "")));
    private static final Snapshot NONE = snapshot(Map.of());
    private static final Snapshot A_DONE = snapshot(Map.of("a", "manual"));

    private static GuideStep step(String id, String category, int order, String item, String... prerequisites) {
        return new GuideStep(id, category, List.of(prerequisites), item.isEmpty() ? List.of() : List.of(item),
                List.of(), "", false, order);
    }

    private static Snapshot snapshot(Map<String, String> evidence) {
        return new Snapshot(Set.of("i:m"), null, null, evidence, REGISTERED, null);
    }

    private static String show(List<GuideResult> results) {
        return results.stream().map(r -> r.step().id() + ":" + r.status() + ":" + r.evidence() + r.missingPrerequisites())
                .collect(Collectors.joining(" "));
    }

    private static List<String> ids(List<GuideResult> results) {
        return results.stream().map(r -> r.step().id()).toList();
    }

    @Test
    void rejectsDuplicateUnknownAndCyclicPrerequisites() {
        var a = step("a", "x", 0, "");
        assertThrows(IllegalArgumentException.class, () -> new GuideEngine(List.of(a, a)));
        assertEquals("Unknown prerequisite 'n' for step 'b'", assertThrows(IllegalArgumentException.class,
                () -> new GuideEngine(List.of(step("b", "x", 0, "", "n")))).getMessage());
        assertEquals("Cyclic prerequisites involving: [a, b, c]", assertThrows(IllegalArgumentException.class,
                () -> new GuideEngine(List.of(step("a", "x", 0, "", "b"), step("b", "x", 0, "", "a"),
                        step("c", "x", 0, "", "a"), step("d", "x", 0, "")))).getMessage());
        assertDoesNotThrow(() -> new GuideEngine(List.of(step("b", "x", 0, "", "a"), a)));
    }

    @Test
    void evaluatesCompletionBeforeStatusesInDisplayOrder() {
        assertEquals("a:READY:[] q:READY:[] b:LOCKED:[a] c:LOCKED:[b] d:UNAVAILABLE:[a] e:LOCKED:[d] m:LOCKED:[a]"
                + " z:UNAVAILABLE:[]", show(ENGINE.evaluate(NONE)));
        var facts = new Snapshot(Set.of("i:b", "i:c", "i:m"), Set.of("k:a"), Set.of("Q1", "QM"),
                Map.of("b", "", "d", "saved"), REGISTERED, null);
        assertEquals("a:COMPLETE:nearby[] q:COMPLETE:quest[] b:COMPLETE:[] c:COMPLETE:inventory[] d:COMPLETE:saved[]"
                + " e:READY:[] m:COMPLETE:quest[] z:UNAVAILABLE:[]", show(ENGINE.evaluate(facts)));
    }

    @Test
    void followKeepsReadyGoalsAndMovesUpstreamOrToDependants() {
        assertEquals("a", ENGINE.follow(NONE, "a"));
        assertEquals("q", ENGINE.follow(NONE, "q"));
        assertEquals("a", ENGINE.follow(NONE, "c"));
        assertEquals("b", ENGINE.follow(A_DONE, "a"));
        assertEquals("q", ENGINE.follow(A_DONE, null));
        assertEquals("", ENGINE.follow(new Snapshot(null, null, Set.of("Q1"), null, null, null), "a"));
    }

    @Test
    void recommendsByCategoryWithUpstreamFillAndGoals() {
        assertEquals(List.of("a", "q"), ids(ENGINE.recommend(NONE, " ALL ", 5)));
        assertEquals(List.of("a"), ids(ENGINE.recommend(NONE, null, 1)));
        assertEquals(List.of(), ENGINE.recommend(NONE, "x", 0));
        assertEquals(List.of("a"), ids(ENGINE.recommend(NONE, "y", 3)));
        assertEquals(List.of(), ENGINE.recommend(NONE, "Y", 3));
        assertEquals(List.of("b", "m"), ids(ENGINE.recommend(A_DONE, "y", 3)));
        assertEquals(List.of("b"), ids(ENGINE.recommend(A_DONE, "y", 1)));
        assertEquals(List.of("a"), ids(ENGINE.recommendGoals(NONE, Set.of("c", "e", "nope"), 3)));
        assertEquals(List.of("q", "b"), ids(ENGINE.recommendGoals(A_DONE, Set.of("c", "q"), 3)));
        assertEquals(List.of("q"), ids(ENGINE.recommendGoals(A_DONE, Set.of("c", "q"), 1)));
        assertEquals(List.of(), ENGINE.recommendGoals(A_DONE, Set.of(), 3));
    }

    @Test
    void snapshotRejectsBlankIdsAndNullEvidenceAndCopiesInput() {
        assertEquals("nearbyBlocks entries must not be blank", assertThrows(IllegalArgumentException.class,
                () -> new Snapshot(null, Set.of(" "), null, null, null, null)).getMessage());
        var evidence = new HashMap<String, String>();
        evidence.put("a", null);
        assertThrows(IllegalArgumentException.class, () -> new Snapshot(null, null, null, evidence, null, null));
        evidence.clear();
        evidence.put("", "x");
        assertThrows(IllegalArgumentException.class, () -> new Snapshot(null, null, null, evidence, null, null));
        var items = new HashSet<>(Set.of("i:a"));
        var snapshot = new Snapshot(items, null, null, null, null, null);
        items.add("i:b");
        assertEquals(Set.of("i:a"), snapshot.inventoryItems());
        assertEquals(Set.of(), snapshot.completedQuests());
    }
}
