// Stand-in for Minecraft's ItemTags: a tag holds every registered item whose id ends in its suffix (Minecraft is not served by any registry).
package net.minecraft.tags;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS = new TagKey<>(ResourceLocation.withDefaultNamespace("logs"));
    public static final TagKey<Item> PLANKS = new TagKey<>(ResourceLocation.withDefaultNamespace("planks"));
    private static final Map<TagKey<Item>, String> SUFFIXES = Map.of(LOGS, "_log", PLANKS, "_planks");

    public static boolean contains(TagKey<Item> tag, Item item) {
        String suffix = SUFFIXES.get(tag);
        return suffix != null && BuiltInRegistries.ITEM.getKey(item).getPath().endsWith(suffix);
    }
}
