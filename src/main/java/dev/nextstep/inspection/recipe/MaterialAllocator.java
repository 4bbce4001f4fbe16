/*
 * Decides how much of each recipe slot observed stock can cover, using a max-flow network built in
 * calculate. The network runs from a source, through one node per distinct item and one node per
 * slot, to a terminal. Flow.maximum pushes units through it. Each slot's leftover terminal
 * capacity is its unfilled demand. Flow.send mutates the remaining capacity on shared Edge
 * objects, so slotEdges must be read only after maximum returns. rank and RecipeInspector order
 * plans with planOrder and keep at most MAX_PLANS.
 */
package dev.nextstep.inspection.recipe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

public final class MaterialAllocator {
    public static final int MAX_INGREDIENTS = 32;
    public static final int MAX_ALTERNATIVES = 32;
    public static final int MAX_PLANS = 3;
    public static final long MAX_REQUIRED_UNITS = 1_000_000;

    private MaterialAllocator() {
    }

    /**
     * Allocates observed stock to ingredient slots as a max-flow problem, so that a slot may use any
     * listed alternative without one stored item being credited to several slots.
     */
    public static RecipePlan calculate(RecipeDefinition recipe, Map<String, Long> available, long requestedOutput, boolean quantitiesComplete) {
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(available, "available");
        if (requestedOutput <= 0 || requestedOutput > MAX_REQUIRED_UNITS) {
            throw new IllegalArgumentException("Requested output outside supported bounds");
        }
        // Ceiling division: with outputPerCraft 4 and requestedOutput 10, crafts = 1 + 9/4 = 3,
        // which yields 12 items.
        long crafts = 1 + ((requestedOutput - 1) / recipe.outputPerCraft());
        long[] required = new long[recipe.ingredients().size()];
        var itemIds = new TreeSet<String>();
        long total = 0;
        for (int index = 0; index < required.length; index++) {
            IngredientRequirement ingredient = recipe.ingredients().get(index);
            // Consumed slots scale with the number of crafts; a non-consumed slot with count 1
            // still needs only 1 across 3 crafts.
            required[index] = ingredient.consumed()
                    ? Math.multiplyExact(ingredient.countPerCraft(), crafts)
                    : ingredient.countPerCraft();
            total = Math.addExact(total, required[index]);
            // Bounding the running sum keeps every capacity and the final flow within
            // MAX_REQUIRED_UNITS, which maximum also uses as its per-path limit.
            if (total > MAX_REQUIRED_UNITS) {
                throw new IllegalArgumentException("Recipe demand outside supported bounds");
            }
            itemIds.addAll(ingredient.alternatives());
        }

        // Node 0 is the source and items take nodes 1..n in sorted order, followed by slots and
        // then the terminal; 3 items and 2 slots give slots 4 and 5 and terminal 6.
        int slotStart = 1 + itemIds.size();
        int terminal = slotStart + required.length;
        var flow = new Flow(terminal + 1);
        var itemNodes = new HashMap<String, Integer>();
        int nextNode = 1;
        for (String itemId : itemIds) {
            itemNodes.put(itemId, nextNode);
            Long value = available.get(itemId);
            if (value != null && value < 0) {
                throw new IllegalArgumentException("Negative observed item count");
            }
            // Stock is clipped to total, which cannot lower the maximum flow because no more than
            // total reaches the terminal; items missing from available get capacity 0.
            flow.add(0, nextNode++, Math.min(total, value == null ? 0 : value));
        }

        var slotEdges = new ArrayList<Edge>();
        for (int index = 0; index < required.length; index++) {
            int slot = slotStart + index;
            for (String alternative : recipe.ingredients().get(index).alternatives()) {
                // Each item node is fed by a single source edge, so one stored unit can flow to
                // only one slot even when several slots list the item.
                flow.add(itemNodes.get(alternative), slot, required[index]);
            }
            // Only these edges are kept, because their remaining capacity after the run is each
            // slot's shortfall.
            slotEdges.add(flow.add(slot, terminal, required[index]));
        }

        long supplied = flow.maximum(0, terminal);
        var ingredients = new ArrayList<IngredientNeed>(required.length);
        for (int index = 0; index < required.length; index++) {
            IngredientRequirement ingredient = recipe.ingredients().get(index);
            // For example, required 5 with 3 units routed leaves residual 2, giving allocated 3
            // and missing 2.
            long residual = slotEdges.get(index).remaining;
            ingredients.add(new IngredientNeed(
                    ingredient.alternatives(),
                    required[index],
                    required[index] - residual,
                    quantitiesComplete ? residual : null,
                    ingredient.consumed()));
        }
        // total minus the flow equals the sum of slot residuals; both shortage fields become null
        // when counts are incomplete.
        return new RecipePlan(recipe.recipeId(), recipe.recipeType(), recipe.outputPerCraft(), crafts, total,
                quantitiesComplete ? total - supplied : null, ingredients,
                quantitiesComplete ? "direct_inputs_only" : "observed_counts_incomplete");
    }

    public static List<RecipePlan> rank(List<RecipeDefinition> recipes, Map<String, Long> available, long requestedOutput, boolean quantitiesComplete) {
        return recipes.stream()
                .map(recipe -> calculate(recipe, available, requestedOutput, quantitiesComplete))
                .sorted(planOrder())
                .limit(MAX_PLANS)
                .toList();
    }

    /**
     * Orders plans by fewest unallocated units, then by fewest required units, then by recipe ID.
     */
    public static Comparator<RecipePlan> planOrder() {
        // The shortage here comes from required minus allocated, so ranking still works when
        // missingUnits is null.
        return Comparator.<RecipePlan>comparingLong(MaterialAllocator::observedShortage)
                .thenComparingLong(RecipePlan::requiredUnits)
                .thenComparing(RecipePlan::recipeId);
    }

    /** Units required by the plan that could not be allocated from observed stock. */
    private static long observedShortage(RecipePlan plan) {
        return plan.ingredients().stream()
                .mapToLong(ingredient -> ingredient.required() - ingredient.allocated())
                .sum();
    }

    /**
     * An arc in the residual graph; reverse is the index of its partner arc in the destination
     * node's edge list.
     */
    private static final class Edge {
        final int destination;
        final int reverse;
        long remaining;

        Edge(int destination, int reverse, long remaining) {
            this.destination = destination;
            this.reverse = reverse;
            this.remaining = remaining;
        }
    }

    /**
     * A Dinic-style solver: layers assigns BFS levels, and send pushes paths that step exactly one
     * level deeper each time. levels and nextEdges are scratch arrays that are reset on every
     * phase.
     */
    private static final class Flow {
        final List<List<Edge>> graph;
        final int[] levels;
        final int[] nextEdges;

        Flow(int nodes) {
            graph = new ArrayList<>(nodes);
            for (int index = 0; index < nodes; index++) graph.add(new ArrayList<>());
            levels = new int[nodes];
            nextEdges = new int[nodes];
        }

        Edge add(int from, int to, long capacity) {
            var forward = new Edge(to, graph.get(to).size(), capacity);
            // A backward arc starts with zero capacity and gains capacity only as flow is pushed
            // forward.
            var backward = new Edge(from, graph.get(from).size(), 0);
            graph.get(from).add(forward);
            graph.get(to).add(backward);
            return forward;
        }

        long maximum(int source, int terminal) {
            long total = 0;
            while (layers(source, terminal)) {
                // Cursors reset at each phase so the new level graph can reuse edges; within a
                // phase they only advance, so dead ends are not rescanned.
                Arrays.fill(nextEdges, 0);
                long sent;
                while ((sent = send(source, terminal, MAX_REQUIRED_UNITS)) > 0) total += sent;
            }
            return total;
        }

        boolean layers(int source, int terminal) {
            Arrays.fill(levels, -1);
            var queue = new ArrayDeque<Integer>();
            levels[source] = 0;
            queue.add(source);
            while (!queue.isEmpty()) {
                int node = queue.removeFirst();
                for (Edge edge : graph.get(node)) {
                    if (edge.remaining > 0 && levels[edge.destination] == -1) {
                        levels[edge.destination] = levels[node] + 1;
                        queue.addLast(edge.destination);
                    }
                }
            }
            return levels[terminal] != -1;
        }

        long send(int node, int terminal, long limit) {
            if (node == terminal) return limit;
            for (List<Edge> edges = graph.get(node); nextEdges[node] < edges.size(); nextEdges[node]++) {
                Edge edge = edges.get(nextEdges[node]);
                // Skips saturated arcs and arcs that do not go exactly one level deeper, which
                // keeps every path in the phase shortest.
                if (edge.remaining <= 0 || levels[edge.destination] != levels[node] + 1) continue;
                long sent = send(edge.destination, terminal, Math.min(limit, edge.remaining));
                if (sent > 0) {
                    edge.remaining -= sent;
                    // Crediting the reverse arc lets a later path undo this flow, for instance to
                    // reroute a shared item from one slot to another.
                    graph.get(edge.destination).get(edge.reverse).remaining += sent;
                    return sent;
                }
            }
            // The loop leaves nextEdges[node] at the list's end, so this node stays a dead end for
            // the rest of the phase.
            return 0;
        }
    }
}
