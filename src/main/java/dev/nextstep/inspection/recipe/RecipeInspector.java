/*
 * Walks the server recipe manager for results matching the target item and converts each supported
 * match through definition and addInput, or through Ae2RecipeAdapter. Each match is planned with
 * MaterialAllocator for one output item. Problems are counted and folded into the report detail
 * rather than thrown. The method refuses to run off the server thread.
 */
package dev.nextstep.inspection.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.fml.ModList;

/**
 * Finds registered server recipes that produce an item and ranks them by how much of their direct
 * inputs the observed stock covers. Recipes whose inputs cannot be listed statically are skipped.
 */
public final class RecipeInspector {
    public static final int MAX_SCANNED_RECIPES = 32_768;
    public static final int MAX_MATCHING_RECIPES = 128;
    private static final int MAX_RAW_ALTERNATIVES = 1_024;

    private RecipeInspector() {
    }

    public static RecipeReport inspect(ServerLevel level, ResourceLocation targetItem, Map<String, Long> availableCounts,
            boolean quantitiesComplete) {
        // Computed first so every early return can echo the requested ID, which is empty when none
        // was given.
        String target = targetItem == null ? "" : targetItem.toString();
        if (level == null || targetItem == null || availableCounts == null) {
            return empty("unavailable", target, false, "server_or_quantity_snapshot_unavailable");
        }
        if (!level.getServer().isSameThread()) return empty("unavailable", target, false, "server_thread_required");
        if (!BuiltInRegistries.ITEM.containsKey(targetItem) || BuiltInRegistries.ITEM.get(targetItem) == Items.AIR) {
            return empty("invalid_target", target, false, "target_item_not_registered");
        }
        var plans = new ArrayList<RecipePlan>();
        var reasons = new TreeSet<String>();
        int scanned = 0;
        int matching = 0;
        int unsupported = 0;
        int unresolved = 0;
        boolean truncated = false;
        boolean ae2Loaded = ModList.get().isLoaded("ae2");
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            // scanned counts every recipe visited and matching counts only those producing the
            // target; hitting either limit sets truncated and stops the scan.
            if (scanned++ >= MAX_SCANNED_RECIPES) { truncated = true; break; }
            Recipe<?> recipe = holder.value();
            ItemStack output;
            // getResultItem may throw for some recipes; those recipes are counted as unresolved
            // and the scan continues.
            try {
                output = recipe.getResultItem(level.registryAccess());
            } catch (RuntimeException | LinkageError ignored) {
                unresolved++;
                continue;
            }
            if (output == null || output.isEmpty()
                    || !BuiltInRegistries.ITEM.getKey(output.getItem()).equals(targetItem)) continue;
            if (++matching > MAX_MATCHING_RECIPES) { truncated = true; break; }
            try {
                RecipeDefinition definition = definition(holder, output, ae2Loaded);
                // Requested output is fixed at 1, so crafts is 1 and each slot requires its count
                // of 1.
                RecipePlan plan = MaterialAllocator.calculate(definition, availableCounts, 1, quantitiesComplete);
                String note = plan.note() + "; direct_inputs_exclude_fuel_energy_and_machine_availability";
                if (plan.ingredients().stream().anyMatch(ingredient -> !ingredient.consumed())) {
                    note += "; reusable_press_required";
                }
                // The plan is rebuilt only to replace its note with the extended one.
                plans.add(new RecipePlan(plan.recipeId(), plan.recipeType(), plan.outputPerCraft(), plan.crafts(),
                        plan.requiredUnits(), plan.missingUnits(), plan.ingredients(), note));
            } catch (UnsupportedRecipe failure) {
                unsupported++;
                // Caps the UnsupportedRecipe messages added here at eight distinct entries; the
                // generic reason below is added without that check.
                if (reasons.size() < 8) reasons.add(failure.getMessage());
            } catch (RuntimeException | LinkageError ignored) {
                unsupported++;
                reasons.add("recipe_or_quantity_snapshot_not_readable");
            }
        }
        String detail = (quantitiesComplete ? "ranked_by_direct_missing_units_in_observed_scopes"
                : "ranked_by_known_allocations_only; shortages_unknown_for_incomplete_scopes")
                + "; unsupported_candidates=" + unsupported + "; unresolved_outputs=" + unresolved;
        if (!reasons.isEmpty()) detail += "; " + String.join(",", reasons);
        if (truncated) detail += "; recipe_search_limit_reached";
        if (plans.isEmpty()) {
            // With no plans, the status is limit_reached when truncated, unsupported when any
            // recipe matched, and no_recipe otherwise.
            String status = truncated ? "limit_reached" : matching > 0 ? "unsupported" : "no_recipe";
            return empty(status, target, truncated, detail + "; dynamic_outputs_not_inferred");
        }
        // Plans accumulate in scan order, so they are sorted here by shortage before being cut to
        // MAX_PLANS.
        var bounded = plans.stream().sorted(MaterialAllocator.planOrder()).limit(MaterialAllocator.MAX_PLANS).toList();
        String status = !quantitiesComplete ? "incomplete_snapshot" : truncated ? "partial" : "ready";
        return new RecipeReport(status, target, 1, bounded, truncated, detail);
    }

    private static RecipeDefinition definition(RecipeHolder<?> holder, ItemStack output, boolean ae2Loaded) {
        Recipe<?> recipe = holder.value();
        Class<?> type = recipe.getClass();
        List<IngredientRequirement> inputs = new ArrayList<>();
        // Exact class checks, so subclasses of these vanilla classes fall through to the AE2 check
        // or are rejected.
        if (type == ShapedRecipe.class || type == ShapelessRecipe.class || type == SmeltingRecipe.class) {
            for (Ingredient ingredient : recipe.getIngredients()) addInput(inputs, ingredient, true);
        } else if (ae2Loaded && Ae2RecipeAdapter.supports(recipe)) {
            inputs = Ae2RecipeAdapter.inputs(recipe);
        } else {
            throw new UnsupportedRecipe("recipe_type_not_supported");
        }
        // addInput skips empty ingredients, so a recipe made only of empty ones ends here.
        if (inputs.isEmpty()) throw new UnsupportedRecipe("no_static_ingredient_list");
        return new RecipeDefinition(holder.id().toString(), BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()).toString(),
                output.getCount(), inputs);
    }

    /**
     * Appends at most one slot with count 1 per call, so a recipe needing two of an item gets two
     * slots; any ingredient that cannot be listed as item IDs throws UnsupportedRecipe.
     */
    static void addInput(List<IngredientRequirement> inputs, Ingredient ingredient, boolean consumed) {
        if (ingredient.isEmpty()) return;
        if (inputs.size() >= MaterialAllocator.MAX_INGREDIENTS) throw new UnsupportedRecipe("ingredient_row_limit_reached");
        // A non-simple ingredient matches on more than the item itself, which a list of IDs cannot
        // express.
        if (!ingredient.isSimple()) throw new UnsupportedRecipe("component_sensitive_or_custom_ingredient");
        if (ingredient.hasNoItems()) throw new UnsupportedRecipe("unresolved_or_empty_ingredient_tag");
        ItemStack[] raw = ingredient.getItems();
        if (raw.length > MAX_RAW_ALTERNATIVES) throw new UnsupportedRecipe("ingredient_alternative_limit_reached");
        var ids = new TreeSet<String>();
        for (ItemStack candidate : raw) {
            if (!candidate.isEmpty()) ids.add(BuiltInRegistries.ITEM.getKey(candidate.getItem()).toString());
            // Checked inside the loop so the scan stops as soon as the 33rd distinct ID appears.
            if (ids.size() > MaterialAllocator.MAX_ALTERNATIVES) {
                throw new UnsupportedRecipe("ingredient_alternative_limit_reached");
            }
        }
        if (ids.isEmpty()) throw new UnsupportedRecipe("unresolved_ingredient");
        inputs.add(new IngredientRequirement(List.copyOf(ids), 1, consumed));
    }

    /**
     * requestedOutput is 1, matching the fixed request passed to calculate.
     */
    private static RecipeReport empty(String status, String target, boolean truncated, String detail) {
        return new RecipeReport(status, target, 1, List.of(), truncated, detail);
    }

    /**
     * Thrown by definition and addInput; its message becomes a reason code in the report detail.
     */
    static final class UnsupportedRecipe extends RuntimeException {
        UnsupportedRecipe(String reason) { super(reason); }
    }
}
