// Stand-in for Minecraft's Language (Minecraft is not served by any registry).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Translations from every assets/NAMESPACE/lang/CODE.json on the classpath, for the game language. */
public final class Language {
    private static final Map<String, Language> LOADED = new HashMap<>();
    private final Map<String, String> table = new HashMap<>();

    private Language(String code) {
        for (Path assets : Main.resourcePaths("assets")) {
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
                for (Path namespace : namespaces) {
                    Path file = namespace.resolve("lang/" + code + ".json");
                    if (!Files.isRegularFile(file)) continue;
                    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            table.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Could not read " + assets, exception);
            }
        }
    }

    public static Language getInstance() {
        // Each language code's table is loaded from the classpath on first use here; Minecraft
        // instead keeps one instance, which the client's language manager replaces on reload.
        return LOADED.computeIfAbsent(Minecraft.getInstance().options.languageCode, Language::new);
    }

    /** The current language's text, else en_us, else the key itself. */
    public String getOrDefault(String key) {
        String value = table.get(key);
        if (value == null) value = LOADED.computeIfAbsent("en_us", Language::new).table.get(key);
        return value == null ? key : value;
    }
}
