/*
 * Unit-tests the rule classes without a game: a small fixed GuideEngine with Snapshots checks
 * statuses, following and recommendations; ActionTracker checks camp markers and the first missing
 * frame; the catalogs and Blueprint check bounds, text parsing, rotation and bundled data.
 */
package dev.nextstep.core;

import static dev.nextstep.core.ActionTracker.CAMP;
import static dev.nextstep.core.ActionTracker.FOOD;
import static dev.nextstep.core.ActionTracker.LOGS;
import static dev.nextstep.core.ActionTracker.PLANKS;
import static dev.nextstep.core.ActionTracker.observe;
import static dev.nextstep.core.ActionTracker.progress;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.nextstep.core.ActionVisualCatalog.Lesson;
import dev.nextstep.core.Blueprint.Cell;
import dev.nextstep.core.Blueprint.Offset;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** GuideEngine, Snapshot, ActionTracker, ActionVisualCatalog, Blueprint and BlueprintCatalog rules. */
class CoreRulesTest {
    /**
     * Eight steps: c needs b, b lists a twice, d and m need a, e needs d; q names only quest Q1, m
     * names quest QM, and d's item i:d is left out of REGISTERED.
     */
    private static final GuideEngine ENGINE = new GuideEngine(List.of(
            step("c", "y", 1, "i:c", "b"), step("b", "y", 1, "i:b", "a", "a"),
            new GuideStep("a", "x", List.of(), List.of("i:a"), List.of("k:a"), "", false, 0),
            step("d", "x", 2, "i:d", "a"), step("e", "y", 3, "i:e", "d"),
            new GuideStep("q", "x", List.of(), List.of(), List.of(), "Q1", false, 0),
            new GuideStep("m", "y", List.of("a"), List.of("i:m"), List.of(), "QM", true, 5), step("z", "x", 6, "")));
    private static final Set<String> REGISTERED = Set.of("i:a", "i:b", "i:c", "i:e", "i:m");
    /**
     * NONE holds only i:m in its first set; A_DONE records a as manual, which unlocks a's
     * dependants.
     */
    private static final Snapshot NONE = new Snapshot(Set.of("i:m"), null, null, null, REGISTERED, null);
    private static final Snapshot A_DONE = new Snapshot(null, null, null, Map.of("a", "manual"), REGISTERED, null);

    private static GuideStep step(String id, String category, int order, String item, String... prerequisites) {
        return new GuideStep(id, category, List.of(prerequisites), item.isEmpty() ? List.of() : List.of(item), List.of(), "", false, order);
    }

    /**
     * Renders each result as id, status and evidence followed by the missing prerequisites, e.g.
     * b:LOCKED:[a].
     */
    private static String show(List<GuideResult> results) {
        return results.stream().map(r -> r.step().id() + ":" + r.status() + ":" + r.evidence() + r.missingPrerequisites())
                .collect(Collectors.joining(" "));
    }

    private static List<String> ids(List<GuideResult> results) {
        return results.stream().map(r -> r.step().id()).toList();
    }

    @Test
    void engineAndSnapshotRejectInvalidInput() {
        // The cycle message names a, b and c but not d, which stands apart.
        var a = step("a", "x", 0, "");
        assertThrows(IllegalArgumentException.class, () -> new GuideEngine(List.of(a, a)));
        assertEquals("Unknown prerequisite 'n' for step 'b'", assertThrows(IllegalArgumentException.class,
                () -> new GuideEngine(List.of(step("b", "x", 0, "", "n")))).getMessage());
        assertEquals("Cyclic prerequisites involving: [a, b, c]", assertThrows(IllegalArgumentException.class, () -> new GuideEngine(
                List.of(step("a", "x", 0, "", "b"), step("b", "x", 0, "", "a"), step("c", "x", 0, "", "a"), step("d", "x", 0, "")))).getMessage());
        assertEquals("nearbyBlocks entries must not be blank", assertThrows(IllegalArgumentException.class,
                () -> new Snapshot(null, Set.of(" "), null, null, null, null)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new Snapshot(null, null, null, Collections.singletonMap("a", null), null, null));
    }

    @Test
    void engineDecidesCompletionBeforeStatusesInDisplayOrder() {
        // b precedes c, though both have order 1 and c is listed first; b's doubled prerequisite
        // shows once, and m stays LOCKED although NONE holds i:m.
        assertEquals("a:READY:[] q:READY:[] b:LOCKED:[a] c:LOCKED:[b] d:UNAVAILABLE:[a] e:LOCKED:[d] m:LOCKED:[a] z:UNAVAILABLE:[]",
                show(ENGINE.evaluate(NONE)));
        // Nearby k:a completes a, quest Q1 completes q, the map completes b and d, inventory i:c
        // completes c and QM completes m; e becomes READY.
        var facts = new Snapshot(Set.of("i:b", "i:c", "i:m"), Set.of("k:a"), Set.of("Q1", "QM"), Map.of("b", "", "d", "saved"), REGISTERED, null);
        assertEquals("a:COMPLETE:nearby[] q:COMPLETE:quest[] b:COMPLETE:[] c:COMPLETE:inventory[] d:COMPLETE:saved[] e:READY:[]"
                + " m:COMPLETE:quest[] z:UNAVAILABLE:[]", show(ENGINE.evaluate(facts)));
    }

    @Test
    void engineFollowsAndRecommends() {
        // From NONE, following c gives a; from A_DONE, following a gives b and following null
        // gives q; a snapshot holding only Q1 gives an empty string.
        assertEquals("q a b q ", ENGINE.follow(NONE, "q") + " " + ENGINE.follow(NONE, "c") + " " + ENGINE.follow(A_DONE, "a") + " "
                + ENGINE.follow(A_DONE, null) + " " + ENGINE.follow(new Snapshot(null, null, Set.of("Q1"), null, null, null), "a"));
        // A padded ALL matches every category and a limit of 0 gives nothing; category y returns
        // the x step a, while Y finds nothing.
        assertEquals(List.of("a"), ids(ENGINE.recommend(NONE, " ALL ", 1)));
        assertEquals(List.of(), ENGINE.recommend(NONE, null, 0));
        assertEquals(List.of("a"), ids(ENGINE.recommend(NONE, "y", 3)));
        assertEquals(List.of(), ENGINE.recommend(NONE, "Y", 3));
        assertEquals(List.of("b", "m"), ids(ENGINE.recommend(A_DONE, "y", 3)));
        // Unknown goal ids are skipped; for goals c and e the step to take is a.
        assertEquals(List.of("a"), ids(ENGINE.recommendGoals(NONE, Set.of("c", "e", "nope"), 3)));
        assertEquals(List.of("q", "b"), ids(ENGINE.recommendGoals(A_DONE, Set.of("c", "q"), 3)));
    }

    @Test
    void actionsObserveThresholdsNearbyBlocksAndValidManualMarkers() {
        // 15 logs and 7 sticks add no marker, the table and door come from nearby blocks, chest
        // from a manual marker, while bogus and other:iron_door add nothing.
        assertEquals(Set.of(), observe("iron_age", Map.of("minecraft:stick", 8), Set.of(), Set.of("logs")));
        assertEquals(Set.of("planks", "wood_pick", "food", "table", "door", "chest"), observe(CAMP, Map.of(LOGS, 15, PLANKS, 4,
                "minecraft:stick", 7, "minecraft:wooden_pickaxe", 1, FOOD, 1), Set.of("minecraft:crafting_table", "minecraft:oak_door"),
                Set.of("chest", "bogus")));
        assertEquals(Set.of("logs", "furnace_placed"), observe(CAMP, Map.of(LOGS, 16), Set.of("minecraft:furnace", "other:iron_door"), Set.of()));
    }

    @Test
    void actionProgressTakesTheFirstMissingStepAndCountsTrackedItems() {
        // With 20 logs but no logs marker, frame 0 is reported.
        assertEquals(Optional.empty(), progress("iron_age", Map.of(), Set.of()));
        assertEquals(new ActionProgress(0, 0, 12, 16, 16, true), progress(CAMP, Map.of(LOGS, 20), Set.of("planks", "table")).orElseThrow());
        assertEquals(6, progress(CAMP, Map.of(), Set.of("logs", "planks", "table", "wood_pick")).orElseThrow().frame());
        // Markers are added one at a time with 3 planks and 9 charcoal: frame 4 is skipped, pairs
        // of markers share frames 6, 7 and 9, and only frames 1 and 7 count items, 3 and 4.
        String[] added = {"logs", "planks", "table", "sticks", "wood_pick", "stone_pick", "furnace_item", "furnace_placed", "charcoal",
                "torches", "door", "chest", "food"};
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
    void actionVisualsLoadWithinBoundsAndParseNumberedLines() {
        var catalog = new ActionVisualCatalog();
        assertEquals("true false false [minecraft:oak_log] [] []", catalog.placement(CAMP, 2) + " " + catalog.placement(CAMP, 3) + " "
                + catalog.placement("nope", 2) + " " + catalog.items(CAMP, 0) + " " + catalog.items("network_ready", 0) + " " + catalog.items("nope", 0));
        // A lesson needs at least one frame, placement and item frames within its count,
        // namespaced ids and at most five items per frame.
        for (var bad : List.<Runnable>of(() -> new Lesson(0, Set.of(), Map.of()), () -> new Lesson(3, Set.of(4), Map.of()),
                () -> new Lesson(3, Set.of(), Map.of(4, List.of("a:b"))), () -> new Lesson(3, Set.of(), Map.of(1, List.of("Stick"))),
                () -> new Lesson(3, Set.of(), Map.of(1, List.of("a:b", "a:c", "a:d", "a:e", "a:f", "a:g"))))) {
            assertThrows(IllegalArgumentException.class, bad::run);
        }
        assertDoesNotThrow(() -> new Lesson(3, Set.of(1, 3), Map.of(3, List.of("a:b", "a:c", "a:d", "a:e", "a:f"))));
        // Lines numbered with . or ) start an action, other lines join the previous one with a
        // space and blank lines are dropped; the bare 3. joins Craft.
        assertEquals(List.of("intro", "Chop logs near camp", "Craft 3.", "Place it"),
                ActionVisualCatalog.parseActions("intro\n1. Chop logs\r\n  near camp\n\n2) Craft\n3.\n 10. Place it"));
    }

    private static Cell cell(int x, int y, String kind, String face) {
        return new Cell(x, y, 0, "minecraft:stone", "a:b", kind, face, Map.of(), List.of(), "k", "e");
    }

    @Test
    void blueprintsValidateCellsBoundsAndSlots() {
        for (var bad : List.<Runnable>of(() -> cell(0, 0, "slab", ""), () -> cell(0, 0, "part", "sideways"),
                () -> new Cell(0, 0, 0, "", "a:b", "block", "", Map.of(), List.of(), "k", "e"),
                () -> new Cell(0, 0, 0, "a:b", "a:b", "block", "", Map.of(), List.of("Bad"), "k", "e"),
                () -> new Cell(0, 0, 0, "a:b", "a:b", "block", "", Map.of(), List.of(), "k", " "))) {
            assertThrows(IllegalArgumentException.class, bad::run);
        }
        // Blueprints reject no cells, 2049 cells, y below 0, a block and cable sharing a cell, or
        // two parts with one face there.
        for (var cells : List.of(List.<Cell>of(), IntStream.range(0, 2049).mapToObj(i -> cell(i % 100 - 50, i / 100, "block", "")).toList(),
                List.of(cell(0, -1, "block", "")),
                List.of(cell(1, 2, "block", ""), cell(1, 2, "cable", "")), List.of(cell(1, 2, "part", "up"), cell(1, 2, "part", "up")))) {
            assertThrows(IllegalArgumentException.class, () -> new Blueprint("b", List.of(), "", "", "", "", cells));
        }
        assertDoesNotThrow(() -> new Blueprint("b", List.of(), "", "", "", "", List.of(cell(-64, 64, "block", "north"),
                cell(-64, 64, "part", "north"), cell(-64, 64, "part", "south"))));
    }

    @Test
    void blueprintsRotateOffsetsFacesAndCaptionsAlike() {
        // A quarter turn maps (x, z) to (-z, x) and keeps y: (0, 0, -1) becomes (1, 0, 0); -1
        // turns back, giving (3, 2, -1), and 4 returns the input.
        assertEquals(List.of(new Offset(1, 0, 0), new Offset(-1, 2, -3), new Offset(3, 2, -1), new Offset(1, 2, 3)), List.of(
                Blueprint.rotate(0, 0, -1, 1), Blueprint.rotate(1, 2, 3, 2), Blueprint.rotate(1, 2, 3, -1), Blueprint.rotate(1, 2, 3, 4)));
        assertEquals("east west up", Blueprint.rotateFace("north", 1) + " " + Blueprint.rotateFace("north", -1) + " " + Blueprint.rotateFace("up", 1));
        // Whole direction words turn, NORTH comes back as East, and northern is left alone.
        assertEquals("동쪽 and East, East, northern; south", Blueprint.rotateCaption("북쪽 and North, NORTH, northern; east", 1));
        var catalog = new BlueprintCatalog();
        // storage_link uses the ae2_network blueprint, iron_age has none, and that blueprint's
        // fourth cell is a cable bus facing north.
        var terminal = catalog.get("ae2_network").cells().get(3);
        assertEquals("ae2_network null ae2:cable_bus north south", catalog.lesson("storage_link").id() + " " + catalog.lesson("iron_age")
                + " " + terminal.block() + " " + terminal.face() + " " + catalog.get("mi_electric_furnace").cells().getFirst().face());
    }
}
