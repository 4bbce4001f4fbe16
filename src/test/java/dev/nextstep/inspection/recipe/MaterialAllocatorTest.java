package dev.nextstep.inspection.recipe;

import static dev.nextstep.inspection.recipe.MaterialAllocator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** MaterialAllocator's flow allocation, crafts, reusable inputs, incomplete counts, ranking and bounds. */
class MaterialAllocatorTest {
    private static IngredientRequirement in(long count, boolean consumed, String... ids) {
        return new IngredientRequirement(List.of(ids), count, consumed);
    }

    private static RecipeDefinition recipe(String id, int output, IngredientRequirement... inputs) {
        return new RecipeDefinition(id, "t:t", output, List.of(inputs));
    }

    private static List<Long> allocated(RecipePlan plan) {
        return plan.ingredients().stream().map(IngredientNeed::allocated).toList();
    }

    @Test
    void sharedAlternativesAreCreditedOnceAcrossSlots() {
        var plan = calculate(recipe("r", 1, in(1, true, "b", "a"), in(1, true, "a")), Map.of("a", 1L, "b", 1L), 1, true);
        assertEquals(0L, plan.missingUnits());
        assertEquals(List.of(1L, 1L), allocated(plan));
        assertEquals(List.of("a", "b"), plan.ingredients().getFirst().alternatives());
        plan = calculate(recipe("r", 1, in(1, true, "a"), in(1, true, "a")), Map.of("a", 1L), 1, true);
        assertEquals(1L, plan.missingUnits());
        assertEquals(1L, allocated(plan).stream().mapToLong(Long::longValue).sum());
    }

    @Test
    void reusableInputsAreNeededOnceAndIncompleteCountsHideShortages() {
        var definition = recipe("r", 2, in(2, true, "a"), in(1, false, "press"));
        var plan = calculate(definition, Map.of("a", 4L, "press", Long.MAX_VALUE), 5, true);
        assertEquals("3 7 2 direct_inputs_only", plan.crafts() + " " + plan.requiredUnits() + " " + plan.missingUnits() + " " + plan.note());
        assertEquals(List.of(4L, 1L), allocated(plan));
        assertEquals(List.of(2L, 0L), plan.ingredients().stream().map(IngredientNeed::missing).toList());
        plan = calculate(definition, Map.of("a", 4L), 5, false);
        assertNull(plan.missingUnits());
        assertEquals(Arrays.asList(null, null), plan.ingredients().stream().map(IngredientNeed::missing).toList());
        assertEquals(List.of(4L, 0L), allocated(plan));
        assertEquals("observed_counts_incomplete", plan.note());
    }

    @Test
    void rankOrdersByShortageThenDemandThenIdAndKeepsThree() {
        var plans = rank(List.of(recipe("short", 1, in(1, true, "x")), recipe("c", 1, in(2, true, "a")),
                recipe("b", 1, in(1, true, "a")), recipe("a", 1, in(1, true, "a"))), Map.of("a", 5L), 1, false);
        assertEquals(List.of("a", "b", "c"), plans.stream().map(RecipePlan::recipeId).toList());
    }

    @Test
    void rejectsDemandAndInputsOutsideBounds() {
        var one = recipe("r", 1, in(1, true, "a"));
        assertThrows(IllegalArgumentException.class, () -> calculate(one, Map.of(), 0, true));
        assertThrows(IllegalArgumentException.class, () -> calculate(one, Map.of(), MAX_REQUIRED_UNITS + 1, true));
        assertThrows(IllegalArgumentException.class, () -> calculate(one, Map.of("a", -1L), 1, true));
        assertThrows(IllegalArgumentException.class, () -> calculate(recipe("r", 1, in(MAX_REQUIRED_UNITS, true, "a")), Map.of(), 2, true));
        assertThrows(ArithmeticException.class, () -> calculate(recipe("r", 1, in(Long.MAX_VALUE, true, "a")), Map.of(), 2, true));
        assertThrows(IllegalArgumentException.class, () -> in(0, true, "a"));
        assertThrows(IllegalArgumentException.class, () -> in(1, true, " "));
        var ids = IntStream.range(0, 33).mapToObj("%0256d"::formatted).toArray(String[]::new);
        assertThrows(IllegalArgumentException.class, () -> in(1, true, ids));
        var wide = in(1, true, Arrays.copyOf(ids, 32));
        assertDoesNotThrow(() -> new RecipeDefinition("r", "t:t", 1, List.of(wide, wide)));
        assertThrows(IllegalArgumentException.class, () -> new RecipeDefinition("r", "t:t", 1, List.of(wide, wide, wide)));
        assertThrows(IllegalArgumentException.class, () -> new RecipeDefinition("r", "t:t", 1, Collections.nCopies(33, one.ingredients().getFirst())));
    }
}
