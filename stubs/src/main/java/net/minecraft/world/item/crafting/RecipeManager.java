// Stand-in for Minecraft's RecipeManager: the recipes of standin/recipes.txt whose mod is loaded, plus added ones (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public class RecipeManager {
    /**
     * Static, where Minecraft's RecipeManager has no static way to add recipes.
     */
    private static final List<RecipeHolder<?>> ADDED = new ArrayList<>();
    private List<RecipeHolder<?>> recipes;

    /** Adds a recipe no data line describes (AE2's inscriber recipes) to every manager. */
    public static void add(RecipeHolder<?> recipe) { ADDED.add(recipe); }

    /** Read on first use, when the game's mods are loaded. */
    public Collection<RecipeHolder<?>> getRecipes() {
        // Minecraft's RecipeManager instead fills its recipes from data pack JSON on each resource
        // reload.
        if (recipes == null) recipes = read();
        List<RecipeHolder<?>> all = new ArrayList<>(recipes);
        all.addAll(ADDED);
        return all;
    }

    private static List<RecipeHolder<?>> read() {
        List<RecipeHolder<?>> read = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RecipeManager.class.getResourceAsStream("/standin/recipes.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#")) continue;
                String[] words = line.split(" ");
                String[] result = words[1].split("\\*");
                ResourceLocation id = ResourceLocation.parse(result[0]);
                if (!id.getNamespace().equals("minecraft") && !ModList.get().isLoaded(id.getNamespace())) continue;
                ItemStack output = new ItemStack(BuiltInRegistries.ITEM.getOrThrow(result[0]), result.length > 1 ? Integer.parseInt(result[1]) : 1);
                List<String> rest = Arrays.asList(words).subList(2, words.length);
                read.add(new RecipeHolder<>(id, switch (words[0]) {
                    case "shaped" -> new ShapedRecipe(cells(rest), output);
                    case "shapeless" -> new ShapelessRecipe(rest.stream().map(RecipeManager::ingredient).toList(), output);
                    default -> new SmeltingRecipe(ingredient(rest.getFirst()), output);
                }));
            }
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
        return read;
    }

    private static List<Ingredient> cells(List<String> words) {
        Map<Character, Ingredient> keys = new HashMap<>();
        words.stream().skip(1).forEach(key -> keys.put(key.charAt(0), ingredient(key.substring(2))));
        return words.getFirst().replace("/", "").chars().mapToObj(cell -> keys.getOrDefault((char) cell, Ingredient.EMPTY)).toList();
    }

    private static Ingredient ingredient(String text) {
        return text.startsWith("#") ? Ingredient.of(new TagKey<>(ResourceLocation.parse(text.substring(1))))
                : Ingredient.of(Arrays.stream(text.split("\\|")).map(BuiltInRegistries.ITEM::getOrThrow).toArray(Item[]::new));
    }
}
