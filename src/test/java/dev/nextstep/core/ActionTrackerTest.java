package dev.nextstep.core;

import static dev.nextstep.core.ActionTracker.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.nextstep.core.ActionVisualCatalog.Lesson;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** ActionTracker's markers and frames, and ActionVisualCatalog's lessons, bounds and action parsing. */
class ActionTrackerTest {
    @Test
    void observesThresholdsNearbyBlocksAndValidManualMarkers() {
        assertEquals(Set.of(), observe("iron_age", Map.of("minecraft:stick", 8), Set.of(), Set.of("logs")));
        assertEquals(Set.of("planks", "wood_pick", "food", "table", "door", "chest"), observe(CAMP,
                Map.of(LOGS, 15, PLANKS, 4, "minecraft:stick", 7, "minecraft:wooden_pickaxe", 1, FOOD, 1),
                Set.of("minecraft:crafting_table", "minecraft:oak_door"), Set.of("chest", "bogus")));
        assertEquals(Set.of("logs", "furnace_placed"), observe(CAMP, Map.of(LOGS, 16),
                Set.of("minecraft:furnace", "other:iron_door"), Set.of()));
        assertFalse(valid("iron_age", "logs"));
        assertFalse(valid(CAMP, null));
    }

    @Test
    void progressTakesTheFirstMissingStepAndCountsTrackedItems() {
        assertEquals(Optional.empty(), progress("iron_age", Map.of(), Set.of()));
        assertEquals(new ActionProgress(0, 0, 12, 16, 16, true), progress(CAMP, Map.of(LOGS, 20), Set.of("planks", "table")).orElseThrow());
        assertEquals(6, progress(CAMP, Map.of(), Set.of("logs", "planks", "table", "wood_pick")).orElseThrow().frame());
        String[] added = {"logs", "planks", "table", "sticks", "wood_pick", "stone_pick", "furnace_item", "furnace_placed",
                "charcoal", "torches", "door", "chest", "food"};
        int[] frames = {1, 2, 3, 5, 6, 6, 7, 7, 8, 9, 9, 10, 11};
        var markers = new HashSet<String>();
        for (int i = 0; i < added.length; i++) {
            markers.add(added[i]);
            var step = progress(CAMP, Map.of(PLANKS, 3, "minecraft:charcoal", 9), markers).orElseThrow();
            assertEquals(frames[i], step.frame(), added[i]);
            assertEquals(step.frame() != 3 && step.frame() != 9 && step.frame() != 11, step.measurable());
            assertEquals(step.frame() == 1 ? 3 : step.frame() == 7 ? 4 : 0, step.current());
        }
    }

    @Test
    void catalogLoadsLessonsAndRejectsOutOfBoundsVisuals() {
        var catalog = new ActionVisualCatalog();
        assertTrue(catalog.placement(CAMP, 2));
        assertFalse(catalog.placement(CAMP, 3));
        assertFalse(catalog.placement("nope", 2));
        assertEquals(List.of("minecraft:oak_log"), catalog.items(CAMP, 0));
        assertEquals(List.of(), catalog.items("network_ready", 0));
        assertEquals(List.of(), catalog.items("nope", 0));
        for (var bad : List.<Runnable>of(() -> new Lesson(0, Set.of(), Map.of()), () -> new Lesson(3, Set.of(4), Map.of()),
                () -> new Lesson(3, Set.of(0), Map.of()), () -> new Lesson(3, Set.of(), Map.of(4, List.of("a:b"))),
                () -> new Lesson(3, Set.of(), Map.of(1, List.of())), () -> new Lesson(3, Set.of(), Map.of(1, List.of("Stick"))),
                () -> new Lesson(3, Set.of(), Map.of(1, List.of("a:b", "a:c", "a:d", "a:e", "a:f", "a:g"))))) {
            assertThrows(IllegalArgumentException.class, bad::run);
        }
        assertDoesNotThrow(() -> new Lesson(3, Set.of(1, 3), Map.of(3, List.of("a:b", "a:c", "a:d", "a:e", "a:f"))));
    }

    @Test
    void parseActionsSplitsNumberedLinesAndJoinsContinuations() {
        assertEquals(List.of("intro", "Chop logs near camp", "Craft 3.", "Place it"),
                ActionVisualCatalog.parseActions("intro\n1. Chop logs\r\n  near camp\n\n2) Craft\n3.\n 10. Place it"));
    }
}
