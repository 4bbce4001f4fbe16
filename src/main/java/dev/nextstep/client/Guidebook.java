/*
 * Loads the guide's bundled JSON data once, in the constructor, and answers lookups about it
 * afterwards. Chapters are read first, so that each step's chapter can be checked against them.
 * Steps come next, and they fill parallel maps for the icon, the reference quest and the chapter,
 * each keyed by step id. The English and Korean dictionaries load last, and every step must have
 * all seven text fields in both. Any missing resource, field or translation, and any unknown or
 * duplicate chapter, throws during construction. All the collections are then stored as immutable
 * copies, and the step list also builds the GuideEngine.
 */
package dev.nextstep.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nextstep.core.GuideEngine;
import dev.nextstep.core.GuideStep;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class Guidebook {
    /**
     * The boolean flag chooses the Korean field when true and the English field otherwise; both
     * accessors use it the same way.
     */
    public record Chapter(String id, String icon, String titleKo, String titleEn, String descriptionKo, String descriptionEn, int order) {
        public String title(boolean korean) { return korean ? titleKo : titleEn; }
        public String description(boolean korean) { return korean ? descriptionKo : descriptionEn; }
    }

    private final List<GuideStep> steps;
    private final Map<String, String> icons;
    private final Map<String, String> english;
    private final Map<String, String> korean;
    private final GuideEngine engine;
    private final List<Chapter> chapters;
    private final Map<String, String> stepChapters;
    private final Map<String, String> referenceQuests;

    /**
     * The order of steps matters: the chapter ids must exist before steps are validated against
     * them, and the dictionaries are checked per step only once the step list is final.
     */
    public Guidebook() {
        JsonObject data = resource("atm10_8_2.json");
        List<GuideStep> loaded = new ArrayList<>();
        Map<String, String> loadedIcons = new HashMap<>();
        Map<String, String> loadedChapters = new HashMap<>();
        Map<String, String> loadedReferences = new HashMap<>();
        List<Chapter> chapterList = new ArrayList<>();
        if (data.has("chapters")) {
            for (JsonElement element : data.getAsJsonArray("chapters")) {
                JsonObject entry = element.getAsJsonObject();
                chapterList.add(new Chapter(entry.get("id").getAsString(), entry.get("icon").getAsString(),
                        entry.get("title_ko").getAsString(), entry.get("title_en").getAsString(),
                        entry.get("description_ko").getAsString(), entry.get("description_en").getAsString(),
                        entry.get("order").getAsInt()));
            }
        }
        // This is used when the "chapters" array is absent or empty. Its id "ae2" matches the
        // default chapter given to steps that have no "chapter" field, so those steps still
        // validate.
        if (chapterList.isEmpty()) chapterList.add(new Chapter("ae2", "ae2:terminal", "AE2 저장과 자동제작", "AE2 storage and crafting", "", "", 10));
        // Chapters are sorted by order, then by id. For example, (b,10), (a,10), (c,5) becomes c,
        // a, b.
        chapters = chapterList.stream().sorted(Comparator.comparingInt(Chapter::order).thenComparing(Chapter::id)).toList();
        // Two chapters with the same id reduce the distinct count below the list size, which
        // rejects the file.
        if (chapters.stream().map(Chapter::id).distinct().count() != chapters.size()) throw new IllegalArgumentException("Duplicate chapter id");
        Set<String> chapterIds = chapters.stream().map(Chapter::id).collect(Collectors.toSet());
        // The "steps" array and each field read here with get(...) are required, because Gson
        // returns null for an absent member and the following call then fails.
        for (JsonElement element : data.getAsJsonArray("steps")) {
            JsonObject entry = element.getAsJsonObject();
            String id = entry.get("id").getAsString();
            loaded.add(new GuideStep(id, entry.get("category").getAsString(), strings(entry, "prerequisites"),
                    strings(entry, "items"), strings(entry, "blocks"), entry.get("questId").getAsString(),
                    entry.get("manual").getAsBoolean(), entry.get("order").getAsInt()));
            loadedIcons.put(id, entry.get("icon").getAsString());
            // The reference quest falls back to the step's own questId when no separate one is
            // given.
            loadedReferences.put(id, entry.has("referenceQuestId")
                    ? entry.get("referenceQuestId").getAsString() : entry.get("questId").getAsString());
            String chapter = entry.has("chapter") ? entry.get("chapter").getAsString() : "ae2";
            if (!chapterIds.contains(chapter)) {
                throw new IllegalArgumentException("Unknown chapter " + chapter + " for " + id);
            }
            loadedChapters.put(id, chapter);
        }
        // The immutable copies make the getters able to hand out these collections directly.
        steps = List.copyOf(loaded);
        icons = Map.copyOf(loadedIcons);
        stepChapters = Map.copyOf(loadedChapters);
        referenceQuests = Map.copyOf(loadedReferences);
        english = dictionary(resource("guide.en_us.json"));
        korean = dictionary(resource("guide.ko_kr.json"));
        engine = new GuideEngine(steps);
        for (GuideStep step : steps) {
            // Every step needs all seven fields in both dictionaries; the first key that is
            // missing from either one aborts loading.
            for (String field : List.of("title", "why", "action", "alternative", "check", "materials", "pitfall")) {
                String key = "step." + step.id() + "." + field;
                if (english.containsKey(key) && korean.containsKey(key)) continue;
                throw new IllegalArgumentException("Missing guide translation: " + key);
            }
        }
    }

    /**
     * Resources are read from /assets/nextstep/guide/ as UTF-8. The try-with-resources block
     * closes the stream, an IOException becomes an IllegalStateException, and JSON syntax errors
     * propagate unchanged.
     */
    private static JsonObject resource(String name) {
        InputStream stream = Guidebook.class.getResourceAsStream("/assets/nextstep/guide/" + name);
        if (stream == null) throw new IllegalStateException("Missing guide resource: " + name);
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read guide resource", failure);
        }
    }

    /**
     * This expects a flat object whose values are all convertible to strings; a nested object or
     * array value throws.
     */
    private static Map<String, String> dictionary(JsonObject object) {
        Map<String, String> result = new HashMap<>();
        object.entrySet().forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsString()));
        return Map.copyOf(result);
    }

    /**
     * The named array must be present. The returned list is mutable and is not copied here.
     */
    private static List<String> strings(JsonObject object, String field) {
        List<String> result = new ArrayList<>();
        object.getAsJsonArray(field).forEach(value -> result.add(value.getAsString()));
        return result;
    }

    /**
     * When a key is missing, the key itself is returned, so an untranslated field shows up on
     * screen as its raw key.
     */
    public String text(String id, String field, boolean korean) {
        String key = "step." + id + "." + field;
        return (korean ? this.korean : english).getOrDefault(key, key);
    }

    /**
     * Unknown step ids fall back to the vanilla book icon.
     */
    public String icon(String id) { return icons.getOrDefault(id, "minecraft:book"); }
    public String referenceQuest(String id) { return referenceQuests.getOrDefault(id, ""); }
    public boolean hasText(String id, String field) {
        return english.containsKey("step." + id + "." + field) && korean.containsKey("step." + id + "." + field);
    }
    /**
     * An empty string means the id is not a loaded step.
     */
    public String chapterOf(String id) { return stepChapters.getOrDefault(id, ""); }
    public List<Chapter> chapters() { return chapters; }
    /**
     * This is a linear scan of the sorted chapters, and it returns null for an unknown id.
     */
    public Chapter chapter(String id) { return chapters.stream().filter(chapter -> chapter.id().equals(id)).findFirst().orElse(null); }
    public List<GuideStep> steps() { return steps; }
    public GuideEngine engine() { return engine; }
}
