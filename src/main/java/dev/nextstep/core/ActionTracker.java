/*
 * Works out which steps of the survival-camp lesson a player has done and which step comes next.
 * observe merges valid manual markers with markers implied by inventory counts and nearby block
 * ids. progress maps that marker set to the first unfinished step and, for quantity steps, the
 * player's count toward the target. Both return empty for any other lesson id.
 */
package dev.nextstep.core;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Infers practical action evidence from inventory/world state; empty/not measurable is valid. */
public final class ActionTracker {
    public static final String CAMP = "tut_survival_camp";
    public static final String LOGS = "#minecraft:logs";
    public static final String PLANKS = "#minecraft:planks";
    public static final String FOOD = "#nextstep:prepared_food";
    /**
     * Target counts per marker; markers not listed here need only one item, through
     * getOrDefault(..., 1) in observe.
     */
    private static final Map<String, Integer> QUANTITIES = Map.of(
            "logs",16, "planks",4, "sticks",8, "charcoal",4, "torches",8);
    /**
     * Maps markers to inventory keys, so the inventory map passed in must use these same ids and
     * tag strings as its keys.
     */
    private static final Map<String,String> ITEMS = Map.of(
            "logs",LOGS,"planks",PLANKS,"sticks","minecraft:stick","charcoal","minecraft:charcoal",
            "torches","minecraft:torch","wood_pick","minecraft:wooden_pickaxe",
            "stone_pick","minecraft:stone_pickaxe","furnace_item","minecraft:furnace",
            "food",FOOD);
    private static final Set<String> MARKERS = Set.of("logs","planks","table","sticks","wood_pick","stone_pick",
            "furnace_item","furnace_placed","charcoal","torches","door","chest","food");
    private ActionTracker() {}

    public static boolean valid(String lessonId, String marker) {
        return CAMP.equals(lessonId) && marker != null && MARKERS.contains(marker);
    }

    /** Existing manual markers are preserved; display facts add practical evidence. */
    public static Set<String> observe(String lessonId, Map<String, Integer> inventory, Set<String> nearbyBlocks, Set<String> manual) {
        if (!CAMP.equals(lessonId)) return Set.of();
        Set<String> result = new HashSet<>();
        manual.stream().filter(marker -> valid(lessonId, marker)).forEach(result::add);
        ITEMS.forEach((marker, item) -> {
            // Example: 7 minecraft:torch stays below the 8 needed, so torches is not added, while
            // a single wooden pickaxe adds wood_pick.
            if (inventory.getOrDefault(item, 0) >= QUANTITIES.getOrDefault(marker, 1)) result.add(marker);
        });
        if (nearbyBlocks.contains("minecraft:crafting_table")) result.add("table");
        if (nearbyBlocks.contains("minecraft:furnace")) result.add("furnace_placed");
        if (nearbyBlocks.contains("minecraft:chest")) result.add("chest");
        // Any vanilla door variant counts, matched by the minecraft: prefix and the _door suffix.
        if (nearbyBlocks.stream().anyMatch(id -> id.startsWith("minecraft:") && id.endsWith("_door"))) result.add("door");
        return Set.copyOf(result);
    }

    public static Optional<ActionProgress> progress(String lessonId, Map<String,Integer> inventory, Set<String> markers) {
        if (!CAMP.equals(lessonId)) return Optional.empty();
        // Picks the first unmet step in order; some steps accept either of two markers, so holding
        // a stone pickaxe also skips the wooden pickaxe step.
        int frame = !markers.contains("logs") ? 0 : !markers.contains("planks") ? 1 : !markers.contains("table") ? 2
                : !markers.contains("sticks") && !markers.contains("wood_pick") ? 3
                : !markers.contains("wood_pick") && !markers.contains("stone_pick") ? 5
                : !markers.contains("stone_pick") || (!markers.contains("furnace_item") && !markers.contains("furnace_placed")) ? 6
                : !markers.contains("furnace_placed") || !markers.contains("charcoal") ? 7
                : !markers.contains("torches") ? 8
                : !markers.contains("door") || !markers.contains("chest") ? 9
                : !markers.contains("food") ? 10 : 11;
        String tracked = switch (frame) {
            case 0 -> "logs"; case 1 -> "planks"; case 7 -> "charcoal"; case 8 -> "torches"; default -> "";
        };
        int required = QUANTITIES.getOrDefault(tracked, 0);
        // Clamped to the target. Example: markers {logs} and 3 items under #minecraft:planks give
        // frame 1, required 4, current 3.
        int current = tracked.isEmpty() ? 0 : Math.min(required, inventory.getOrDefault(ITEMS.get(tracked), 0));
        boolean measurable = frame != 3 && frame != 9 && frame != 11;
        // completed equals frame, and total is fixed at 12, so frame 11 still passes the record's
        // frame < total check.
        return Optional.of(new ActionProgress(frame, frame, 12, current, required, measurable));
    }
}
