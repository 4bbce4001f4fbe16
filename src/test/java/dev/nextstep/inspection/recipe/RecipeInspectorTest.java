package dev.nextstep.inspection.recipe;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RecipeInspector's supported and unsupported recipes, statuses and candidate limit on the server's recipes. */
class RecipeInspectorTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static ItemStack stack(String path) {
        return new ItemStack(BuiltInRegistries.ITEM.get(id(path)));
    }

    private static void add(String recipeId, Recipe<?> recipe) {
        RecipeManager.add(new RecipeHolder<>(ResourceLocation.parse(recipeId), recipe));
    }

    private record Custom(ItemStack result) implements Recipe<Container> {
        public ItemStack getResultItem(RegistryAccess registries) {
            if (result == null) throw new IllegalStateException("dynamic");
            return result.copy();
        }

        public List<Ingredient> getIngredients() {
            return List.of();
        }

        public RecipeType<?> getType() {
            return RecipeType.CRAFTING;
        }
    }

    @Test
    void inspectsRecipesAndReportsEachStatus(@TempDir Path dir) throws Exception {
        ServerLevel level = new MinecraftServer(dir).overworld();
        add("t:dynamic", new Custom(null));
        add("t:custom", new Custom(stack("dirt")));
        add("t:blank", new ShapelessRecipe(List.of(Ingredient.EMPTY), stack("gravel")));
        for (int i = 0; i < 129; i++) {
            add("t:book" + i, new ShapelessRecipe(List.of(Ingredient.of(BuiltInRegistries.ITEM.get(id("paper")))), stack("bookshelf")));
            add("t:odd" + i, new Custom(stack("barrier")));
        }
        var report = RecipeInspector.inspect(level, id("stick"), Map.of("minecraft:oak_planks", 1L), true);
        var plan = report.plans().getFirst();
        assertEquals("ready minecraft:stick 4 1 2 1", report.status() + " " + plan.recipeId() + " " + plan.outputPerCraft()
                + " " + plan.crafts() + " " + plan.requiredUnits() + " " + plan.missingUnits());
        assertTrue(plan.ingredients().getFirst().alternatives().containsAll(List.of("minecraft:oak_planks", "minecraft:birch_planks")));
        assertTrue(plan.note().endsWith("; direct_inputs_exclude_fuel_energy_and_machine_availability"), plan.note());
        assertTrue(report.detail().contains("unresolved_outputs=1"), report.detail());
        report = RecipeInspector.inspect(level, id("stick"), Map.of(), false);
        assertEquals("incomplete_snapshot", report.status());
        assertNull(report.plans().getFirst().missingUnits());
        report = RecipeInspector.inspect(level, id("dirt"), Map.of(), true);
        assertEquals("unsupported", report.status());
        assertTrue(report.detail().contains("unsupported_candidates=1; unresolved_outputs=1; recipe_type_not_supported"), report.detail());
        assertTrue(RecipeInspector.inspect(level, id("gravel"), Map.of(), true).detail().contains("no_static_ingredient_list"));
        report = RecipeInspector.inspect(level, id("bookshelf"), Map.of(), true);
        assertEquals("partial true 3", report.status() + " " + report.candidatesTruncated() + " " + report.plans().size());
        assertEquals("limit_reached", RecipeInspector.inspect(level, id("barrier"), Map.of(), true).status());
        assertEquals("no_recipe", RecipeInspector.inspect(level, id("stone"), Map.of(), true).status());
        assertEquals("invalid_target", RecipeInspector.inspect(level, id("air"), Map.of(), true).status());
        assertEquals("invalid_target", RecipeInspector.inspect(level, id("nothing"), Map.of(), true).status());
        assertEquals("unavailable", RecipeInspector.inspect(null, id("stick"), Map.of(), true).status());
        assertEquals("server_thread_required", CompletableFuture.supplyAsync(
                () -> RecipeInspector.inspect(level, id("stick"), Map.of(), true)).get().detail());
    }
}
