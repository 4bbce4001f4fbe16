package dev.nextstep.inspection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Inspection targets loaded from the bundled guide profile. */
public final class InspectionProfile {
    /** @param id guide-step identifier @param icon icon item @param items items matched for the step @param manual whether the step is a manual checkpoint */
    public record Target(String id, String icon, List<String> items, boolean manual) {}

    /**
     * Loaded once in static initialisation. A missing resource or malformed entry fails the first
     * use of this class.
     */
    private static final Map<String, Target> TARGETS = load();

    private InspectionProfile() {}

    /** Looks up one target by guide-step identifier, or null if there is none. */
    public static Target target(String id) {
        return TARGETS.get(id);
    }

    /** Iterates in guide-file order over an unmodifiable view. */
    public static Collection<Target> all() {
        return TARGETS.values();
    }

    private static Map<String, Target> load() {
        InputStream stream = InspectionProfile.class.getResourceAsStream("/assets/nextstep/guide/atm10_8_2.json");
        if (stream == null) throw new IllegalStateException("Missing guide profile");
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            Map<String, Target> result = new LinkedHashMap<>();
            // Expects a top-level "steps" array whose entries each have id, icon, items and
            // manual; an entry missing any of them throws.
            for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("steps")) {
                JsonObject entry = value.getAsJsonObject();
                List<String> items = new ArrayList<>();
                entry.getAsJsonArray("items").forEach(item -> items.add(item.getAsString()));
                String id = entry.get("id").getAsString();
                // A repeated id replaces the earlier target but keeps the earlier position.
                result.put(id, new Target(id, entry.get("icon").getAsString(), List.copyOf(items), entry.get("manual").getAsBoolean()));
            }
            // all() returns this view, so callers cannot change the targets.
            return Collections.unmodifiableMap(result);
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
    }
}
