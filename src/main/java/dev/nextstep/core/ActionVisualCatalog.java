/*
 * Loads per-lesson hologram hints once, at construction, from a bundled JSON resource into an
 * immutable map keyed by lesson id. JSON action numbers are 1-based, while placement and items
 * take 0-based indices and add one before the lookup. parseActions separately turns a numbered
 * text list into one string per action.
 */
package dev.nextstep.core;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Per-lesson action visual metadata loaded from the bundled resource. */
public final class ActionVisualCatalog {
    /**
     * Validation runs on the copied collections: action numbers must lie in 1..actionCount, and
     * each item list must hold one to five namespaced ids.
     */
    public record Lesson(int actionCount, Set<Integer> placementActions, Map<Integer, List<String>> items) {
        public Lesson {
            placementActions = Set.copyOf(placementActions);
            items = Map.copyOf(items);
            if (actionCount < 1 || placementActions.stream().anyMatch(n -> n < 1 || n > actionCount)
                    || items.keySet().stream().anyMatch(n -> n < 1 || n > actionCount)) {
                throw new IllegalArgumentException("Action visual outside lesson bounds");
            }
            if (items.values().stream().anyMatch(ids -> ids.isEmpty() || ids.size() > 5
                    || ids.stream().anyMatch(id -> !id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")))) {
                throw new IllegalArgumentException("Invalid action items");
            }
        }
    }

    private final Map<String, Lesson> lessons;

    public ActionVisualCatalog() {
        var input = ActionVisualCatalog.class.getResourceAsStream("/assets/nextstep/guide/action_visuals.json");
        if (input == null) throw new IllegalStateException("Missing action visuals");
        try (var reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            var result = new HashMap<String, Lesson>();
            // Malformed JSON, missing required keys or non-numeric action keys surface as
            // unchecked exceptions, not as the wrapped IOException.
            var root = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("lessons");
            for (var entry : root.entrySet()) {
                var value = entry.getValue().getAsJsonObject();
                var placement = new HashSet<Integer>();
                value.getAsJsonArray("placement_actions").forEach(n -> placement.add(n.getAsInt()));
                var items = new HashMap<Integer, List<String>>();
                // items_by_action is optional, while placement_actions and action_count must be
                // present.
                if (value.has("items_by_action")) for (var action : value.getAsJsonObject("items_by_action").entrySet()) {
                    var list = new ArrayList<String>();
                    action.getValue().getAsJsonArray().forEach(item -> list.add(item.getAsString()));
                    items.put(Integer.parseInt(action.getKey()), List.copyOf(list));
                }
                result.put(entry.getKey(), new Lesson(value.get("action_count").getAsInt(), placement, items));
            }
            lessons = Map.copyOf(result);
        } catch (IOException exception) { throw new IllegalStateException(exception); }
    }

    public Map<String, Lesson> lessons() { return lessons; }
    public boolean placement(String lesson, int actionIndexZero) {
        var value = lessons.get(lesson);
        // Example: actionIndexZero 0 checks JSON action 1; an unknown lesson gives false.
        return value != null && value.placementActions().contains(actionIndexZero + 1);
    }
    public List<String> items(String lesson, int actionIndexZero) {
        var value = lessons.get(lesson);
        // Unknown lessons and actions without items both give an empty list.
        return value == null ? List.of() : value.items().getOrDefault(actionIndexZero + 1, List.of());
    }

    /** Splits numbered lines into actions; unnumbered lines continue the previous action. */
    public static List<String> parseActions(String raw) {
        var result = new ArrayList<String>();
        // Splits on any line break sequence, so CRLF and LF text parse the same way.
        for (var line : raw.split("\\R")) {
            var value = line.strip();
            if (value.isEmpty()) continue;
            // A number marker needs text after it, so a bare "3." is treated as continuation text.
            if (value.matches("^\\d+[.)]\\s*.+")) {
                result.add(value.replaceFirst("^\\d+[.)]\\s*", ""));
            } else if (result.isEmpty()) {
                // Text before the first numbered line starts an action of its own.
                result.add(value);
            } else {
                // Example: "1. Chop", "  two logs", "2) Craft" yields ["Chop two logs", "Craft"].
                result.set(result.size() - 1, result.getLast() + " " + value);
            }
        }
        return List.copyOf(result);
    }
}
