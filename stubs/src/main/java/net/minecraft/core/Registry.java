// Stand-in for Minecraft's Registry (Minecraft is not served by any registry).
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    /**
     * Registration is never frozen here; Minecraft refuses to register into a built-in registry
     * once it has been frozen after bootstrap.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id) || registry.byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration: " + id);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) { return byId.get(id); }

    /** What is registered under the id (namespace minecraft if none), failing when nothing is. */
    public T getOrThrow(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!containsKey(key)) throw new IllegalArgumentException("Nothing registered as " + key);
        return get(key);
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
}
