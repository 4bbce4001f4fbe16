/*
 * Runs the inspection code against a throwaway server world. MaterialAllocator turns a recipe,
 * observed stock and a demand into a plan, and it ranks plans. InventoryInspector and
 * MachineInspector read what the player carries, has open or looks at, and RecipeInspector lists
 * plans for a target item. InspectionService joins these into an InspectionReport, chooses a scope
 * and answers requests sent through InspectionNetwork. The level, player, registries and recipe
 * manager are static and shared by all tests, so items, blocks and recipes registered in one test
 * stay for the rest; reset only restores the player's inventory, open menu, position and view.
 */
package dev.nextstep.inspection;

import static dev.nextstep.inspection.recipe.MaterialAllocator.MAX_REQUIRED_UNITS;
import static dev.nextstep.inspection.recipe.MaterialAllocator.calculate;
import static dev.nextstep.inspection.recipe.MaterialAllocator.rank;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import dev.nextstep.inspection.InspectionNetwork.Request;
import dev.nextstep.inspection.InspectionNetwork.Response;
import dev.nextstep.inspection.inventory.InventoryInspector;
import dev.nextstep.inspection.inventory.MachineInspector;
import dev.nextstep.inspection.recipe.IngredientRequirement;
import dev.nextstep.inspection.recipe.RecipeDefinition;
import dev.nextstep.inspection.recipe.RecipeInspector;
import dev.nextstep.inspection.recipe.RecipePlan;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Material allocation, inventory, machine and recipe inspection, InspectionService and payload bounds. */
class InspectionTest {
    /**
     * Energy storage that the t:cell block entity returns for each side. A null key answers a
     * query made without a side, and a side with no entry gives a null storage.
     */
    private static final Map<Direction, Energy> ENERGY = new HashMap<>();
    /**
     * Item handler that every t:bag stack exposes. The bag returns this field when it is asked, so
     * replacing it changes what every bag already in the inventory holds at the next inspection.
     */
    private static IItemHandler handler;
    /**
     * Created once for all tests. Blocks set in level stay from one test to the next, while reset
     * returns the player to a known state.
     */
    private static ServerPlayer player;
    private static ServerLevel level;

    /**
     * Creates the server in a temporary folder. It then registers the payloads on a fresh bus and
     * posts the registration event, so InspectionNetwork's handlers exist before the request test
     * sends its Request values.
     */
    @BeforeAll
    static void world(@TempDir Path dir) {
        level = new MinecraftServer(dir).overworld();
        player = new ServerPlayer(level, UUID.randomUUID());
        var bus = BusBuilder.builder().build();
        InspectionNetwork.register(bus);
        bus.post(new RegisterPayloadHandlersEvent());
    }

    @BeforeEach
    void reset() {
        player.getInventory().clearContent();
        // Drops any menu a previous test left open, such as a chest or a throwing menu, so the
        // auto scope starts from the player's own inventory.
        player.containerMenu = player.inventoryMenu;
        player.setPos(0, 64, 0);
        player.lookAt(new Vec3(0, 65.62, 9));
    }

    /**
     * Ids without a namespace, such as "stone", parse into the minecraft namespace.
     */
    private static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count);
    }

    private static <T> T register(Registry<? super T> registry, String id, T value) {
        return Registry.register(registry, ResourceLocation.parse(id), value);
    }

    /**
     * Wraps the stacks in a shulker box through its container data component, which the inventory
     * scan treats as a nested container.
     */
    private static ItemStack box(ItemStack... contents) {
        var box = stack("shulker_box", 1);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(contents)));
        return box;
    }

    /**
     * Any of the ids may satisfy this input. Count is per craft, and consumed false marks an input
     * such as a press, which is needed once rather than once per craft.
     */
    private static IngredientRequirement in(long count, boolean consumed, String... ids) {
        return new IngredientRequirement(List.of(ids), count, consumed);
    }

    /**
     * Every test recipe has type t:t, and output is the count that one craft yields.
     */
    private static RecipeDefinition recipe(String id, int output, IngredientRequirement... inputs) {
        return new RecipeDefinition(id, "t:t", output, List.of(inputs));
    }

    /**
     * Flattens a plan to its crafts, required units, missing units, note, and an allocated-missing
     * pair for each input, so one string checks a whole plan.
     */
    private static String plan(RecipePlan plan) {
        return plan.crafts() + " " + plan.requiredUnits() + " " + plan.missingUnits() + " " + plan.note() + " "
                + plan.ingredients().stream().map(need -> need.allocated() + "-" + need.missing()).toList();
    }

    @Test
    void allocatorCreditsStockOnceAcrossAlternativesAndReusableInputs() {
        // The stock a=1 and b=1 covers both inputs only if the first input, which accepts b or a,
        // takes b and leaves the single a to the second input. That gives 2 required and 0
        // missing.
        assertEquals("1 2 0 direct_inputs_only [1-0, 1-0]", plan(calculate(recipe("r", 1, in(1, true, "b", "a"),
                in(1, true, "a")), Map.of("a", 1L, "b", 1L), 1, true)));
        // Two inputs each need one a and one a is in stock. The unit is credited to one input
        // only, so 1 unit is missing.
        assertEquals(1L, calculate(recipe("r", 1, in(1, true, "a"), in(1, true, "a")), Map.of("a", 1L), 1, true).missingUnits());
        // Gives two outputs per craft and consumes two a per craft, plus a press that only has to
        // be present.
        var definition = recipe("r", 2, in(2, true, "a"), in(1, false, "press"));
        // A demand of 5 at 2 per craft gives 3 crafts. The a input needs 3*2=6 and the press needs
        // 1, so 7 units are required; 4 a are allocated, which leaves 2 missing. A press stock of
        // Long.MAX_VALUE does not break the sums.
        assertEquals("3 7 2 direct_inputs_only [4-2, 1-0]", plan(calculate(definition, Map.of("a", 4L, "press", Long.MAX_VALUE), 5, true)));
        // With incomplete counts, the missing units become null. The press, which is absent from
        // the stock map, is allocated 0 rather than reported as missing.
        assertEquals("3 7 null observed_counts_incomplete [4-null, 0-null]", plan(calculate(definition, Map.of("a", 4L), 5, false)));
        // The ranked result leaves out short, whose only input x has no stock. It puts a before b
        // even though b comes first in the list, and it puts c, which needs two units, last.
        assertEquals(List.of("a", "b", "c"), rank(List.of(recipe("short", 1, in(1, true, "x")), recipe("c", 1, in(2, true, "a")),
                recipe("b", 1, in(1, true, "a")), recipe("a", 1, in(1, true, "a"))), Map.of("a", 5L), 1, false).stream().map(RecipePlan::recipeId).toList());
    }

    @Test
    void allocatorRejectsDemandAndInputsOutOfBounds() {
        var one = recipe("r", 1, in(1, true, "a"));
        // Thirty-two alternatives of 256 characters each, made from numbers zero-padded to 256
        // digits. Three such inputs are more than the RecipeDefinition constructor accepts, so
        // building the recipe throws.
        var wide = in(1, true, IntStream.range(0, 32).mapToObj("%0256d"::formatted).toArray(String[]::new));
        // Each case must throw IllegalArgumentException: a demand one above MAX_REQUIRED_UNITS, a
        // negative stock count, MAX_REQUIRED_UNITS per craft times two crafts, and the oversized
        // recipe.
        for (var bad : List.<Runnable>of(() -> calculate(one, Map.of(), MAX_REQUIRED_UNITS + 1, true),
                () -> calculate(one, Map.of("a", -1L), 1, true), () -> calculate(recipe("r", 1, in(MAX_REQUIRED_UNITS, true, "a")), Map.of(), 2, true),
                () -> recipe("r", 1, wide, wide, wide))) {
            assertThrows(IllegalArgumentException.class, bad::run);
        }
        // Long.MAX_VALUE per craft times 2 crafts overflows a long. This surfaces as
        // ArithmeticException rather than as the bounds error.
        assertThrows(ArithmeticException.class, () -> calculate(recipe("r", 1, in(Long.MAX_VALUE, true, "a")), Map.of(), 2, true));
    }

    /**
     * A handler with a fixed slot count in which every slot reads as one of the same item; the
     * record component supplies getSlots.
     */
    private record Slots(int getSlots, String item) implements IItemHandler {
        public ItemStack getStackInSlot(int slot) {
            return stack(item, 1);
        }
    }

    /**
     * An energy storage whose stored and capacity values are fixed by the record components.
     */
    private record Energy(int getEnergyStored, int getMaxEnergyStored) implements IEnergyStorage {
    }

    @Test
    void inventoryCountsNestedContainersOnceWithinDepthAndSlotBudgets() {
        // The bag ignores both the stack and the kind of capability, and returns the current
        // handler cast to the requested type.
        var bag = register(BuiltInRegistries.ITEM, "t:bag", new Item() {
            public <T> T getCapability(ItemStack stack, ItemCapability<T, Void> capability) {
                return capability.typeClass().cast(handler);
            }
        });
        var inventory = player.getInventory();
        // The same stack object goes in slots 0 and 1, and an equal but separate stack goes in
        // slot 2. Stone totals 10, not 15, so a stack object that is seen twice counts once.
        var stone = stack("stone", 5);
        inventory.setItem(0, stone);
        inventory.setItem(1, stone);
        inventory.setItem(2, stack("stone", 5));
        // A box inside a box. Both boxes count (shulker_box 2), and so do the inner 3 dirt and the
        // outer box's 2 sticks.
        inventory.setItem(3, box(box(stack("dirt", 3)), stack("stick", 2)));
        // Both bags share this one handler object, so its two coal count once while the two bags
        // count 2.
        handler = new Slots(2, "coal");
        inventory.setItem(4, new ItemStack(bag));
        inventory.setItem(5, new ItemStack(bag));
        var seen = InventoryInspector.inspect(player);
        assertEquals(Map.of("minecraft:stone", 10L, "minecraft:shulker_box", 2L, "minecraft:dirt", 3L, "minecraft:stick", 2L,
                "minecraft:coal", 2L, "t:bag", 2L), seen.carriedCounts());
        // One dirt wrapped seven boxes deep. The scan stops at its depth limit, so 6 boxes and no
        // dirt are counted.
        var nested = stack("dirt", 1);
        for (int depth = 0; depth < 7; depth++) nested = box(nested);
        inventory.clearContent();
        inventory.setItem(0, nested);
        inventory.setItem(1, new ItemStack(bag));
        // A 9000-slot handler. Only 8185 stone are counted before the slot budget ends the scan,
        // and the notes report both limits.
        handler = new Slots(9000, "stone");
        seen = InventoryInspector.inspect(player);
        assertEquals(Map.of("minecraft:stone", 8185L, "minecraft:shulker_box", 6L, "t:bag", 1L), seen.carriedCounts());
        assertTrue(seen.notes().containsAll(List.of("inventory_depth_limited", "inventory_scan_limited")));
    }

    /**
     * Places a chest at (x, 64, 2) with flag 3, which updates neighbours and clients, and puts the
     * stack in its first slot.
     */
    private static BlockPos chest(int x, String item, int count) {
        var pos = new BlockPos(x, 64, 2);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("chest")).defaultBlockState(), 3);
        ((Container) level.getBlockEntity(pos)).setItem(0, stack(item, count));
        return pos;
    }

    /**
     * A menu whose stillValid throws when valid is false, so reading it fails. With valid true, it
     * is a menu that the inventory inspector does not support.
     */
    private static AbstractContainerMenu menu(boolean valid) {
        return new AbstractContainerMenu(9) {
            public boolean stillValid(Player ignored) {
                if (!valid) throw new IllegalStateException("gone");
                return true;
            }
        };
    }

    @Test
    void inventoryReadsSupportedOpenMenusOnly() {
        // The player opens the chest at x 2 and holds a stick on the cursor. The cursor stack
        // counts as carried, the chest's dirt counts as external, and the report gives the menu
        // type and id.
        var menu = player.openMenu(chest(2, "dirt", 4));
        menu.setCarried(stack("stick", 1));
        var seen = InventoryInspector.inspect(player);
        assertEquals("{minecraft:stick=1} {minecraft:dirt=4} ChestMenu " + menu.containerId,
                seen.carriedCounts() + " " + seen.externalCounts() + " " + seen.menuType() + " " + seen.containerId());
        // At 100 blocks away, the open chest is no longer sampled: externalSampled is false, there
        // are no external counts, and only the curios note remains.
        player.setPos(100, 64, 0);
        seen = InventoryInspector.inspect(player);
        assertEquals("false {} [curios_not_scanned]", seen.externalSampled() + " " + seen.externalCounts() + " " + seen.notes());
        // Menu notes come before the curios note. An unsupported menu and a menu whose read throws
        // give different notes.
        assertEquals(List.of("opened_menu_not_supported", "curios_not_scanned"), InventoryInspector.inspect(player, menu(true)).notes());
        assertEquals(List.of("opened_menu_read_failed", "curios_not_scanned"), InventoryInspector.inspect(player, menu(false)).notes());
    }

    /**
     * Formats the report for the looked-at block as block id, position, stored/capacity energy,
     * status and details.
     */
    private static String machine() {
        var seen = MachineInspector.inspect(player);
        return seen.blockId() + " " + seen.pos() + " " + seen.energyStored() + "/" + seen.energyCapacity() + " " + seen.status() + " " + seen.details();
    }

    /**
     * Turns the player toward the block's centre, so MachineInspector targets it.
     */
    private static void place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        player.lookAt(pos.getCenter());
    }

    @Test
    void machineReportsTheLookedAtBlockFromItsLargestEnergySide() {
        // With nothing targeted, the block id is empty, the position is BlockPos.ZERO and both
        // energy values are -1.
        var missing = " " + BlockPos.ZERO + " -1/-1 no_target []";
        assertEquals(missing, machine());
        var pos = new BlockPos(0, 64, -2);
        place(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("furnace")));
        // A furnace gives -1/-1 because it has no FE storage, and the notes say it only burns
        // fuel.
        assertEquals("minecraft:furnace " + pos + " -1/-1 idle [fe_unavailable, furnace_fuel_only]", machine());
        // inspectAt reads a given position; the air above the furnace is no target.
        assertEquals("no_target", MachineInspector.inspectAt(player, pos.offset(0, 1, 0)).status());
        // The block entity throws for the south side and otherwise returns ENERGY's entry for the
        // side.
        place(pos, register(BuiltInRegistries.BLOCK, "t:cell", new Block() {
            public BlockEntity newBlockEntity(BlockPos at, BlockState state) {
                return new BlockEntity(at, state) {
                    public <T> T getCapability(BlockCapability<T, Direction> capability, Direction side) {
                        if (side == Direction.SOUTH) throw new IllegalStateException("no south face");
                        return capability.typeClass().cast(ENERGY.get(side));
                    }
                };
            }
        }));
        // North holds 0/100, west 200/500 and east 300/500, and the report shows 200/500. The tie
        // on capacity 500 goes to west, which comes before east in Direction order, even though
        // east stores more. The stored value comes from that same side, and the throwing south
        // side does not stop the read.
        ENERGY.put(Direction.NORTH, new Energy(0, 100));
        ENERGY.put(Direction.WEST, new Energy(200, 500));
        ENERGY.put(Direction.EAST, new Energy(300, 500));
        assertEquals("t:cell " + pos + " 200/500 unsupported [machine_operation_unsupported]", machine());
        ENERGY.clear();
        // UP reports -5 of 100. The report shows 0/100 and no_energy, and the 0/0 entry under the
        // null key does not win.
        ENERGY.put(null, new Energy(0, 0));
        ENERGY.put(Direction.UP, new Energy(-5, 100));
        assertEquals("t:cell " + pos + " 0/100 no_energy [machine_operation_unsupported]", machine());
        // At x 30,000,000, the edge of the level's coordinate range, the read is refused even with
        // stone placed and the player beside it. The report has no block id, -1/-1 and
        // access_denied.
        var far = new BlockPos(30_000_000, 64, 2);
        player.setPos(far.getX() + 0.5, 64, 0.5);
        place(far, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("stone")));
        assertEquals(" " + far + " -1/-1 access_denied [block_access_denied]", machine());
    }

    /**
     * Inspects a target with one oak plank in stock. The output lists status, each plan as
     * id*output-per-craft required-missing, and the detail.
     */
    private static String recipes(String target, boolean complete) {
        var report = RecipeInspector.inspect(level, ResourceLocation.parse(target), Map.of("minecraft:oak_planks", 1L), complete);
        return report.status() + " " + report.plans().stream().map(plan -> plan.recipeId() + "*" + plan.outputPerCraft() + " "
                + plan.requiredUnits() + "-" + plan.missingUnits()).toList() + " " + report.detail();
    }

    /**
     * Adds the recipe to the static recipe manager, so it stays for later tests.
     */
    private static void add(String id, Recipe<?> recipe) {
        RecipeManager.add(new RecipeHolder<>(ResourceLocation.parse(id), recipe));
    }

    @Test
    void recipesAreRankedOrReportedWithTheirStatus() throws Exception {
        // Its result cannot be read, and the stick report counts it under unresolved_outputs.
        add("t:dynamic", new ShapedRecipe(List.of(), ItemStack.EMPTY) {
            public ItemStack getResultItem(RegistryAccess registries) {
                throw new IllegalStateException("dynamic");
            }
        });
        // An anonymous subclass of ShapedRecipe that makes dirt. The dirt report lists no plan and
        // names its type as not supported.
        add("t:custom", new ShapedRecipe(List.of(Ingredient.of(Items.GLASS)), stack("dirt", 1)) {});
        // Gravel from a shapeless recipe whose only ingredient is empty, which leaves no static
        // ingredient list to plan from.
        add("t:blank", new ShapelessRecipe(List.of(Ingredient.EMPTY), stack("gravel", 1)));
        // 129 bookshelf recipes exceed the search limit. The report is partial and lists book0,
        // book1 and book10 first, in id string order, each needing one book with none in stock.
        for (int i = 0; i < 129; i++) add("t:book" + i, new ShapelessRecipe(List.of(Ingredient.of(Items.BOOK)), stack("bookshelf", 1)));
        // Stick yields 4 per craft and needs 2 planks. One plank is in stock, so 1 is missing.
        assertEquals("ready [minecraft:stick*4 2-1] ranked_by_direct_missing_units_in_observed_scopes; unsupported_candidates=0;"
                + " unresolved_outputs=1", recipes("stick", true));
        // With incomplete counts, missing becomes null and ranking uses known allocations only.
        assertTrue(recipes("stick", false).startsWith("incomplete_snapshot [minecraft:stick*4 2-null] ranked_by_known_allocations_only"));
        assertTrue(recipes("dirt", true).matches("unsupported \\[] .*=1; recipe_type_not_supported; dynamic_outputs_not_inferred"));
        assertTrue(recipes("gravel", true).contains("; no_static_ingredient_list"));
        assertTrue(recipes("bookshelf", true).matches("partial \\[t:book0\\*1 1-1, t:book1\\*1 1-1, t:book10\\*1 1-1] .*recipe_search_limit_reached"));
        assertTrue(recipes("stone", true).startsWith("no_recipe []"));
        assertTrue(recipes("air", true).startsWith("invalid_target"));
        // Called off the server thread, the inspection refuses with server_thread_required.
        assertTrue(CompletableFuture.supplyAsync(() -> recipes("stick", true)).get().endsWith("server_thread_required"));
    }

    /**
     * Formats scope, source state, snapshot age in ticks, container label, completeness, stocks
     * and checked steps.
     */
    private static String show(InspectionReport report) {
        return report.scope() + " " + report.sourceState() + " " + report.ageTicks() + " " + report.containerLabel() + " "
                + report.quantitiesComplete() + " " + report.stocks().stream().map(s -> s.item() + "=" + s.count()).toList()
                + " " + report.checkedSteps();
    }

    /**
     * Uses sequence 1 and goal iron_age in the given scope, which is auto, carried, container or
     * me.
     */
    private static InspectionReport inspect(String scope) {
        return InspectionService.inspect(player, 1, "iron_age", scope);
    }

    /**
     * Advances level time one tick per loop. The snapshot ages and request spacing below are
     * counted in these ticks.
     */
    private static void ticks(int count) {
        for (int i = 0; i < count; i++) level.tickTime();
    }

    @Test
    void serviceChoosesScopesAndKeepsContainerSnapshotsForAMinute() {
        // The chest at x 0 holds 2 iron ingots, and the player carries 1 coal and 3 raw iron.
        var chest = chest(0, "iron_ingot", 2);
        player.getInventory().setItem(0, stack("coal", 1));
        player.getInventory().setItem(1, stack("raw_iron", 3));
        // With no menu open, auto reads carried items live: age 0, no label, complete counts, and
        // the network absent.
        var report = inspect("auto");
        assertEquals("carried live 0  true [minecraft:raw_iron=3, minecraft:coal=1] [] ready absent",
                show(report) + " " + report.recipe().status() + " " + report.network().status());
        // With the chest open, auto picks the container scope.
        player.openMenu(chest);
        assertEquals("container", inspect("auto").scope());
        // After closing, an iron ingot joins the inventory and 100 ticks pass. The container scope
        // answers from the snapshot kept from the open chest, so iron_ingot is the chest's 2, not
        // 3, and the age is 100.
        player.closeContainer();
        player.getInventory().setItem(2, stack("iron_ingot", 1));
        ticks(100);
        assertEquals("container snapshot 100 ChestMenu true [minecraft:raw_iron=3, minecraft:coal=1, minecraft:iron_ingot=2] [iron_age]",
                show(inspect("container")));
        // Once the menu is closed, auto does not fall back to the snapshot.
        assertEquals("carried", inspect("auto").scope());
        // The snapshot is still served at 1200 ticks, one minute at 20 ticks a second. One tick
        // later it is gone, and the report is unavailable and incomplete with a note to open a
        // container.
        ticks(1100);
        assertEquals(1200, inspect("container").ageTicks());
        ticks(1);
        report = inspect("container");
        assertEquals("container unavailable false [curios_not_scanned, scope.open_container]",
                report.scope() + " " + report.sourceState() + " " + report.quantitiesComplete() + " " + report.notes());
        assertEquals("[curios_not_scanned, scope.open_me]", inspect("me").notes().toString());
    }

    @Test
    void serviceLimitsStocksAndMarksReadFailuresIncomplete() {
        // One box holding 100 newly registered, distinct items.
        player.getInventory().setItem(0, box(IntStream.range(0, 100).mapToObj(
                i -> new ItemStack(register(BuiltInRegistries.ITEM, "t:i" + i, new Item()))).toArray(ItemStack[]::new)));
        var report = inspect("carried");
        // There are 101 distinct items, the 100 plus the box. The stock list is cut to 96 and
        // flagged as truncated, and the box comes first.
        assertEquals("96 true 101 101 minecraft:shulker_box", report.stocks().size() + " " + report.stocksTruncated() + " "
                + report.distinctItems() + " " + report.totalItems() + " " + report.stocks().getFirst().item());
        // A menu whose read throws makes the counts incomplete, so the recipe status is
        // incomplete_snapshot.
        player.containerMenu = menu(false);
        report = inspect("auto");
        assertEquals("false incomplete_snapshot", report.quantitiesComplete() + " " + report.recipe().status());
    }

    @Test
    void serviceThrottlesRequestsDropsUnknownOnesAndBoundsPayloads() {
        var answered = new ArrayList<Integer>();
        // Request 1 names an unknown goal and request 2 the scope all, and neither is answered.
        // Request 3 is answered; request 4, sent in the same tick, is not.
        for (var request : List.of(new Request(1, "nope", "auto"), new Request(2, "iron_age", "all"), new Request(3, "iron_age", "auto"),
                new Request(4, "iron_age", "auto"))) InspectionService.request(player, request);
        // Request 5 arrives nine ticks after request 3 and is not answered. Request 6 arrives ten
        // ticks after it and is answered.
        ticks(9);
        InspectionService.request(player, new Request(5, "iron_age", "auto"));
        ticks(1);
        InspectionService.request(player, new Request(6, "iron_age", "auto"));
        // Collects the sequence numbers of the responses sent to the player, decoding each JSON
        // body as an InspectionReport.
        PacketDistributor.deliverToClient(player, (payload, context) -> answered.add(
                new Gson().fromJson(((Response) payload).json(), InspectionReport.class).sequence()));
        assertEquals(List.of(3, 6), answered);
        // Encoding fails for a goal of 65 characters and for a response one character over
        // MAX_RESPONSE.
        assertThrows(RuntimeException.class, () -> Request.CODEC.encode(new RegistryFriendlyByteBuf(), new Request(1, "s".repeat(65), "auto")));
        assertThrows(RuntimeException.class, () -> Response.CODEC.encode(new RegistryFriendlyByteBuf(),
                new Response("j".repeat(InspectionNetwork.MAX_RESPONSE + 1))));
    }
}
