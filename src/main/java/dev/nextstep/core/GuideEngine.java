/*
 * Validates a list of guide steps once at construction and keeps them sorted by order, then id;
 * each query re-evaluates a Snapshot from scratch and nothing changes after construction. The
 * checks are: no null steps, unique ids, known prerequisites and no cycles. evaluate first
 * collects completion evidence for every step, then classifies each unfinished step against that
 * completion map, so a prerequisite counts as met only when it is itself complete. recommend,
 * recommendGoals and follow all build on evaluate and walk LOCKED steps' missing prerequisites
 * breadth-first to reach ready upstream steps.
 */
package dev.nextstep.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Evaluates and recommends guide steps from an immutable observation snapshot. */
public final class GuideEngine {
    /**
     * Ascending order value with ties broken by id, so the sort is total; e.g. two steps with
     * order 3 and ids "b" and "a" list "a" first.
     */
    private static final Comparator<GuideStep> DISPLAY_ORDER = Comparator.comparingInt(GuideStep::order)
            .thenComparing(GuideStep::id);
    private final List<GuideStep> orderedSteps;

    public GuideEngine(List<GuideStep> steps) {
        Objects.requireNonNull(steps, "steps");
        // putIfAbsent indexes and detects a repeated id in one pass, and insertion order keeps the
        // later checks in input order.
        Map<String, GuideStep> indexed = new LinkedHashMap<>();
        for (GuideStep step : steps) {
            Objects.requireNonNull(step, "steps must not contain null");
            if (indexed.putIfAbsent(step.id(), step) != null) {
                throw new IllegalArgumentException("Duplicate step id: " + step.id());
            }
        }
        // Runs only after every step is indexed, so a step may name a prerequisite that appears
        // later in the input.
        for (GuideStep step : indexed.values()) {
            for (String prerequisite : step.prerequisites()) {
                if (!indexed.containsKey(prerequisite)) {
                    throw new IllegalArgumentException(
                            "Unknown prerequisite '" + prerequisite + "' for step '" + step.id() + "'");
                }
            }
        }
        // Must follow the unknown-prerequisite check: a step naming an absent id would never reach
        // zero remaining prerequisites and would be reported as cyclic instead.
        validateAcyclic(indexed);
        orderedSteps = indexed.values().stream().sorted(DISPLAY_ORDER).toList();
    }

    public List<GuideResult> evaluate(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        // Completion is decided per step regardless of prerequisites, so a step can be COMPLETE
        // while its own prerequisites are not.
        Map<String, String> completions = new HashMap<>();
        for (GuideStep step : orderedSteps) {
            String evidence = completionEvidence(step, snapshot);
            if (evidence != null) {
                completions.put(step.id(), evidence);
            }
        }

        List<GuideResult> results = new ArrayList<>(orderedSteps.size());
        for (GuideStep step : orderedSteps) {
            if (completions.containsKey(step.id())) {
                results.add(new GuideResult(step, Status.COMPLETE, completions.get(step.id()), List.of()));
                continue;
            }
            // Only prerequisites that are not complete count as missing; distinct drops an id that
            // a step lists twice.
            List<String> missing = step.prerequisites().stream()
                    .filter(id -> !completions.containsKey(id))
                    .distinct()
                    .toList();
            // Availability is checked before prerequisites, so a step with unregistered content is
            // UNAVAILABLE even when every prerequisite is complete; otherwise no missing ids gives
            // READY and one or more gives LOCKED.
            Status status = !isAvailable(step, snapshot) ? Status.UNAVAILABLE
                    : missing.isEmpty() ? Status.READY : Status.LOCKED;
            results.add(new GuideResult(step, status, "", missing));
        }
        return List.copyOf(results);
    }

    /** Chooses the next ready step while preserving a valid current objective across refreshes. */
    public String follow(Snapshot snapshot, String currentId) {
        // A null or unknown currentId leaves current null, and the method falls through to the
        // first READY step in display order, or "" when none is ready.
        List<GuideResult> results = evaluate(snapshot);
        GuideResult current = results.stream()
                .filter(candidate -> candidate.step().id().equals(currentId))
                .findFirst()
                .orElse(null);
        if (current != null && current.status() == Status.READY) {
            return currentId;
        }
        // A locked objective is replaced by the first ready step upstream of it, found through
        // recommendGoals with a limit of one; if none is ready upstream, the general fallback
        // applies.
        if (current != null && current.status() == Status.LOCKED) {
            List<GuideResult> upstream = recommendGoals(snapshot, Set.of(currentId), 1);
            if (!upstream.isEmpty()) {
                return upstream.getFirst().step().id();
            }
        }
        // After the objective completes, a ready step that directly names it as a prerequisite is
        // preferred, taking the first in display order.
        if (current != null && current.status() == Status.COMPLETE) {
            for (GuideResult result : results) {
                if (result.status() == Status.READY && result.step().prerequisites().contains(currentId)) {
                    return result.step().id();
                }
            }
        }
        // Also reached for an UNAVAILABLE current step.
        return results.stream()
                .filter(candidate -> candidate.status() == Status.READY)
                .map(candidate -> candidate.step().id())
                .findFirst()
                .orElse("");
    }

    /**
     * Returns ready steps in the selected category; a null, blank or "all" category covers every step.
     * For a specific category, ready prerequisites of its locked steps fill any remaining places.
     */
    public List<GuideResult> recommend(Snapshot snapshot, String category, int limit) {
        Objects.requireNonNull(snapshot, "snapshot");
        // A null snapshot is still rejected before a non-positive limit returns an empty list.
        if (limit <= 0) return List.of();
        // Category matching after strip is exact and case-sensitive; only "all" ignores case, so "
        // ALL " selects every step while "Mining" does not match "mining".
        String selected = category == null ? "" : category.strip();
        boolean allCategories = selected.isEmpty() || selected.equalsIgnoreCase("all");
        List<GuideResult> evaluated = evaluate(snapshot);
        Map<String, GuideResult> resultsById = new HashMap<>();
        for (GuideResult result : evaluated) resultsById.put(result.step().id(), result);

        List<GuideResult> recommendations = new ArrayList<>();
        Set<String> included = new HashSet<>();
        for (GuideResult result : evaluated) {
            if (result.status() == Status.READY
                    && (allCategories || result.step().category().equals(selected))) {
                recommendations.add(result);
                included.add(result.step().id());
                // Reaching the limit here returns at once and skips the upstream search.
                if (recommendations.size() == limit) return List.copyOf(recommendations);
            }
        }
        // With every category selected, all READY steps are already included, so the upstream walk
        // could add nothing.
        if (allCategories) return List.copyOf(recommendations);

        Set<String> upstreamReady = new HashSet<>();
        Set<String> visited = new HashSet<>();
        ArrayDeque<String> pending = new ArrayDeque<>();
        // Seeds come from locked steps in the category, but the prerequisites reached may belong
        // to any category.
        for (GuideResult result : evaluated) {
            if (result.status() == Status.LOCKED && result.step().category().equals(selected)) {
                pending.addAll(result.missingPrerequisites());
            }
        }
        while (!pending.isEmpty()) {
            String id = pending.removeFirst();
            // The visited set stops repeated expansion when several locked steps share a
            // prerequisite.
            if (!visited.add(id)) continue;
            GuideResult result = resultsById.get(id);
            // UNAVAILABLE prerequisites are neither offered nor expanded; complete ones never
            // appear because missing lists exclude them.
            if (result.status() == Status.READY) upstreamReady.add(id);
            else if (result.status() == Status.LOCKED) pending.addAll(result.missingPrerequisites());
        }
        // Emits in display order rather than discovery order, and included.add skips any step
        // already added as a ready category member.
        for (GuideResult result : evaluated) {
            String id = result.step().id();
            if (!upstreamReady.contains(id) || !included.add(id)) continue;
            recommendations.add(result);
            if (recommendations.size() == limit) break;
        }
        return List.copyOf(recommendations);
    }

    /** Returns why the step counts as complete, or null when it does not. */
    private static String completionEvidence(GuideStep step, Snapshot snapshot) {
        // Saved evidence wins over live observation and is returned as stored, so even an empty
        // saved string marks the step complete.
        if (snapshot.savedEvidence().containsKey(step.id())) {
            return snapshot.savedEvidence().get(step.id());
        }
        // An empty questId means the step has no quest link.
        if (!step.questId().isEmpty() && snapshot.completedQuests().contains(step.questId())) {
            return "quest";
        }
        // Manual steps complete only through saved evidence or a quest; otherwise any single
        // listed item held or block nearby is enough.
        if (!step.manual()) {
            if (containsAny(snapshot.inventoryItems(), step.items())) return "inventory";
            if (containsAny(snapshot.nearbyBlocks(), step.blocks())) return "nearby";
        }
        return null;
    }

    /** Promotes only currently ready goal steps or their ready prerequisites, in display order. */
    public List<GuideResult> recommendGoals(Snapshot snapshot, Set<String> goals, int limit) {
        // Goal ids are matched against steps, so unknown ids are ignored here and by the null
        // check in the walk.
        if (limit <= 0 || goals.isEmpty()) return List.of();
        List<GuideResult> evaluated = evaluate(snapshot);
        Map<String, GuideResult> indexed = new HashMap<>();
        evaluated.forEach(result -> indexed.put(result.step().id(), result));
        List<GuideResult> offered = new ArrayList<>();
        Set<String> included = new HashSet<>();
        for (GuideResult result : evaluated) {
            // Ready goals are taken in display order, not the iteration order of the goals set.
            if (goals.contains(result.step().id()) && result.status() == Status.READY) {
                offered.add(result);
                included.add(result.step().id());
                if (offered.size() == limit) return List.copyOf(offered);
            }
        }
        Set<String> upstream = new HashSet<>();
        Set<String> visited = new HashSet<>();
        ArrayDeque<String> pending = new ArrayDeque<>();
        for (String id : goals) {
            GuideResult result = indexed.get(id);
            if (result != null && result.status() == Status.LOCKED) pending.addAll(result.missingPrerequisites());
        }
        while (!pending.isEmpty()) {
            String id = pending.removeFirst();
            if (!visited.add(id)) continue;
            GuideResult result = indexed.get(id);
            if (result == null) continue;
            if (result.status() == Status.READY) upstream.add(id);
            else if (result.status() == Status.LOCKED) pending.addAll(result.missingPrerequisites());
        }
        for (GuideResult result : evaluated) {
            if (upstream.contains(result.step().id()) && included.add(result.step().id())) {
                offered.add(result);
                if (offered.size() == limit) break;
            }
        }
        return List.copyOf(offered);
    }

    private static boolean isAvailable(GuideStep step, Snapshot snapshot) {
        // A step with neither items nor blocks is available only when it is linked to a quest;
        // otherwise at least one of its items or blocks must be registered.
        if (step.manual()) return true;
        if (step.items().isEmpty() && step.blocks().isEmpty()) return !step.questId().isEmpty();
        return containsAny(snapshot.registeredItems(), step.items())
                || containsAny(snapshot.registeredBlocks(), step.blocks());
    }

    private static boolean containsAny(Set<String> observed, List<String> candidates) {
        // Returns false for an empty candidate list.
        return candidates.stream().anyMatch(observed::contains);
    }

    /**
     * Kahn's algorithm: steps whose prerequisites are all processed become ready, and any step
     * left unprocessed lies on or behind a cycle.
     */
    private static void validateAcyclic(Map<String, GuideStep> steps) {
        Map<String, Integer> remaining = new HashMap<>();
        Map<String, List<String>> dependants = new HashMap<>();
        ArrayDeque<String> ready = new ArrayDeque<>();
        for (GuideStep step : steps.values()) {
            // Collapsing repeated prerequisites keeps the count equal to the number of dependant
            // entries, so each decrement below matches one edge.
            Set<String> prerequisites = new LinkedHashSet<>(step.prerequisites());
            remaining.put(step.id(), prerequisites.size());
            if (prerequisites.isEmpty()) {
                ready.addLast(step.id());
            }
            for (String prerequisite : prerequisites) {
                dependants.computeIfAbsent(prerequisite, ignored -> new ArrayList<>()).add(step.id());
            }
        }

        int processed = 0;
        while (!ready.isEmpty()) {
            String id = ready.removeFirst();
            processed++;
            for (String dependant : dependants.getOrDefault(id, List.of())) {
                int count = remaining.compute(dependant, (ignored, value) -> value - 1);
                if (count == 0) {
                    ready.addLast(dependant);
                }
            }
        }
        // Steps on a cycle and steps depending on one both keep a positive count; e.g. a needs b,
        // b needs a and c needs a reports [a, b, c].
        if (processed != steps.size()) {
            List<String> blocked = remaining.entrySet().stream()
                    .filter(entry -> entry.getValue() > 0)
                    .map(Map.Entry::getKey)
                    .sorted()
                    .toList();
            throw new IllegalArgumentException("Cyclic prerequisites involving: " + blocked);
        }
    }
}
