/*
 * Parses the bundled hologram JSON into validated Blueprint records at construction and serves
 * them by id or lesson. Missing optional cell fields get defaults before Blueprint.Cell validates
 * them, and duplicate blueprint ids stop loading. The resulting list is immutable and keeps file
 * order.
 */
package dev.nextstep.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class BlueprintCatalog {
    private final List<Blueprint> blueprints;

    public BlueprintCatalog() {
        var input = BlueprintCatalog.class.getResourceAsStream("/assets/nextstep/guide/holograms.json");
        if (input == null) throw new IllegalStateException("Missing hologram catalog");
        try (var reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            var result = new ArrayList<Blueprint>();
            var ids = new HashSet<String>();
            for (var element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("blueprints")) {
                var item = element.getAsJsonObject();
                var cells = new ArrayList<Blueprint.Cell>();
                for (var value : item.getAsJsonArray("cells")) {
                    var cell = value.getAsJsonObject();
                    var properties = new HashMap<String, String>();
                    if (cell.has("properties")) cell.getAsJsonObject("properties").entrySet()
                            .forEach(entry -> properties.put(entry.getKey(), entry.getValue().getAsString()));
                    var kind = string(cell, "kind");
                    // Part cells default to the ae2:cable_bus block; other kinds default to an
                    // empty id, which Cell rejects, so they must name a block. face falls back to
                    // machineFacing, then to empty.
                    cells.add(new Blueprint.Cell(cell.get("x").getAsInt(), cell.get("y").getAsInt(), cell.get("z").getAsInt(),
                            optional(cell, "block", kind.equals("part") ? "ae2:cable_bus" : ""), string(cell, "item"),
                            kind, optional(cell, "face", optional(cell, "machineFacing", "")), properties,
                            strings(cell, "alternatives"), string(cell, "label_ko"), string(cell, "label_en")));
                }
                var blueprint = new Blueprint(string(item, "id"), strings(item, "lessons"),
                        string(item, "title_ko"), string(item, "title_en"), string(item, "note_ko"), string(item, "note_en"), cells);
                // Ids are checked only after each blueprint validates, so a bad cell is reported
                // before a duplicate id.
                if (!ids.add(blueprint.id())) throw new IllegalArgumentException("Duplicate blueprint " + blueprint.id());
                result.add(blueprint);
            }
            blueprints = List.copyOf(result);
        } catch (IOException exception) { throw new IllegalStateException(exception); }
    }

    /**
     * A missing key makes get return null and the call throws NullPointerException, so required
     * fields fail at load.
     */
    private static String string(JsonObject item, String key) { return item.get(key).getAsString(); }

    private static String optional(JsonObject item, String key, String fallback) {
        return item.has(key) ? string(item, key) : fallback;
    }

    private static List<String> strings(JsonObject item, String key) {
        // Absent arrays become empty lists; the records copy whatever is returned here.
        if (!item.has(key)) return List.of();
        var result = new ArrayList<String>();
        item.getAsJsonArray(key).forEach(value -> result.add(value.getAsString()));
        return result;
    }

    public List<Blueprint> all() { return blueprints; }

    public Blueprint lesson(String lessonId) {
        // When several blueprints list the same lesson, the first in file order wins; null when
        // none does.
        return blueprints.stream().filter(blueprint -> blueprint.lessons().contains(lessonId)).findFirst().orElse(null);
    }

    public Blueprint get(String id) {
        // Linear search; null for an unknown id.
        return blueprints.stream().filter(blueprint -> blueprint.id().equals(id)).findFirst().orElse(null);
    }
}
