package dev.nextstep.inspection;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import dev.nextstep.inspection.InspectionNetwork.Request;
import dev.nextstep.inspection.InspectionNetwork.Response;
import dev.nextstep.inspection.inventory.InventoryInspector;
import dev.nextstep.inspection.inventory.MachineInspector;
import dev.nextstep.inspection.recipe.RecipeInspector;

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
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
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

/** Inventory, machine and recipe inspection and InspectionService's rules in one server world. */
class InspectionTest {
    private static final Map<Direction, int[]> ENERGY = new HashMap<>();
    private static IItemHandler handler;
    private static ServerPlayer player;
    private static ServerLevel level;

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
        player.containerMenu = player.inventoryMenu;
        player.setPos(0, 64, 0);
        player.lookAt(new net.minecraft.world.phys.Vec3(0, 65.62, 9));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.parse(path);
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(id(id)), count);
    }

    private static <T> T register(Registry<? super T> registry, String id, T value) {
        return Registry.register(registry, id(id), value);
    }

    private static ItemStack box(ItemStack... contents) {
        var box = stack("shulker_box", 1);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(contents)));
        return box;
    }

    private static BlockPos chest(int x, String item, int count) {
        var pos = new BlockPos(x, 64, 2);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(id("chest")).defaultBlockState(), 3);
        ((Container) level.getBlockEntity(pos)).setItem(0, stack(item, count));
        return pos;
    }

    private static AbstractContainerMenu menu(boolean valid) {
        return new AbstractContainerMenu(9) {
            public boolean stillValid(Player ignored) {
                if (!valid) throw new IllegalStateException("gone");
                return true;
            }
        };
    }

    @Test
    void inventoryCountsNestedContainersOnceByIdentityWithinDepthAndSlotBudgets() {
        var bag = register(BuiltInRegistries.ITEM, "t:bag", new Item() {
            public <T> T getCapability(ItemStack stack, ItemCapability<T, Void> capability) {
                return capability.typeClass().cast(handler);
            }
        });
        var inventory = player.getInventory();
        var stone = stack("stone", 5);
        inventory.setItem(0, stone);
        inventory.setItem(1, stone);
        inventory.setItem(2, stack("stone", 5));
        inventory.setItem(3, box(box(stack("dirt", 3)), stack("stick", 2)));
        handler = slots(2, "coal");
        inventory.setItem(4, new ItemStack(bag));
        inventory.setItem(5, new ItemStack(bag));
        var seen = InventoryInspector.inspect(player);
        assertEquals(Map.of("minecraft:stone", 10L, "minecraft:shulker_box", 2L, "minecraft:dirt", 3L, "minecraft:stick", 2L,
                "minecraft:coal", 2L, "t:bag", 2L), seen.carriedCounts());
        assertEquals("minecraft:inventory false [curios_not_scanned]", seen.menuType() + " " + seen.externalSampled() + " " + seen.notes());
        var nested = stack("dirt", 1);
        for (int depth = 0; depth < 7; depth++) nested = box(nested);
        inventory.clearContent();
        inventory.setItem(0, nested);
        inventory.setItem(1, new ItemStack(bag));
        handler = slots(9000, "stone");
        seen = InventoryInspector.inspect(player);
        assertEquals(Map.of("minecraft:stone", 8185L, "minecraft:shulker_box", 6L, "t:bag", 1L), seen.carriedCounts());
        assertTrue(seen.notes().containsAll(List.of("inventory_depth_limited", "inventory_scan_limited")));
    }

    private static IItemHandler slots(int size, String item) {
        return new IItemHandler() {
            public int getSlots() {
                return size;
            }

            public ItemStack getStackInSlot(int slot) {
                return stack(item, 1);
            }
        };
    }

    @Test
    void inventoryReadsSupportedOpenMenusOnly() {
        var pos = chest(2, "dirt", 4);
        player.getInventory().setItem(0, stack("stone", 1));
        var menu = player.openMenu(pos);
        menu.setCarried(stack("stick", 1));
        var seen = InventoryInspector.inspect(player);
        assertEquals(Map.of("minecraft:stone", 1L, "minecraft:stick", 1L), seen.carriedCounts());
        assertEquals(Map.of("minecraft:dirt", 4L), seen.externalCounts());
        assertEquals("ChestMenu true " + menu.containerId, seen.menuType() + " " + seen.externalSampled() + " " + seen.containerId());
        player.setPos(100, 64, 0);
        seen = InventoryInspector.inspect(player);
        assertEquals("false {} [curios_not_scanned]", seen.externalSampled() + " " + seen.externalCounts() + " " + seen.notes());
        assertEquals(List.of("opened_menu_not_supported", "curios_not_scanned"), InventoryInspector.inspect(player, menu(true)).notes());
        assertEquals(List.of("opened_menu_read_failed", "curios_not_scanned"), InventoryInspector.inspect(player, menu(false)).notes());
    }

    private static String show(MachineInspector.MachineObservation seen) {
        return seen.blockId() + " " + seen.pos() + " " + seen.energyStored() + "/" + seen.energyCapacity() + " " + seen.status() + " " + seen.details();
    }

    private static BlockState place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        player.lookAt(pos.getCenter());
        return block.defaultBlockState();
    }

    @Test
    void machineReportsTheLookedAtBlock() {
        var missing = " " + BlockPos.ZERO + " -1/-1 no_target []";
        assertEquals(missing, show(MachineInspector.inspect(player)));
        var pos = new BlockPos(0, 64, -2);
        var furnace = place(pos, BuiltInRegistries.BLOCK.get(id("furnace")));
        var seen = MachineInspector.inspect(player);
        assertEquals("minecraft:furnace " + pos + " -1/-1 idle [fe_unavailable, furnace_fuel_only]", show(seen));
        assertEquals(seen, MachineInspector.inspectAt(player, pos));
        assertEquals(missing, show(MachineInspector.inspectAt(player, pos.offset(0, 1, 0))));
        level.setBlock(pos, furnace.setValue(AbstractFurnaceBlock.LIT, true), 3);
        assertEquals("burning", MachineInspector.inspect(player).status());
        place(pos, register(BuiltInRegistries.BLOCK, "t:cell", new Block() {
            public BlockEntity newBlockEntity(BlockPos at, BlockState state) {
                return new BlockEntity(at, state) {
                    public <T> T getCapability(BlockCapability<T, Direction> capability, Direction side) {
                        if (side == Direction.SOUTH) throw new IllegalStateException("no south face");
                        int[] energy = ENERGY.get(side);
                        return energy == null ? null : capability.typeClass().cast(new IEnergyStorage() {
                            public int getEnergyStored() {
                                return energy[0];
                            }

                            public int getMaxEnergyStored() {
                                return energy[1];
                            }
                        });
                    }
                };
            }
        }));
        ENERGY.putAll(Map.of(Direction.NORTH, new int[] {0, 100}, Direction.WEST, new int[] {200, 500}, Direction.EAST, new int[] {300, 500}));
        var cell = "t:cell " + pos + " ";
        assertEquals(cell + "200/500 unsupported [machine_operation_unsupported]", show(MachineInspector.inspect(player)));
        ENERGY.clear();
        ENERGY.put(null, new int[] {0, 0});
        assertEquals(cell + "0/0 unsupported [machine_operation_unsupported]", show(MachineInspector.inspect(player)));
        ENERGY.put(Direction.UP, new int[] {-5, 100});
        assertEquals(cell + "0/100 no_energy [machine_operation_unsupported]", show(MachineInspector.inspect(player)));
        var far = new BlockPos(30_000_000, 64, 2);
        player.setPos(far.getX() + 0.5, 64, 0.5);
        place(far, furnace.getBlock());
        assertEquals(" " + far + " -1/-1 access_denied [block_access_denied]", show(MachineInspector.inspect(player)));
    }

    private record Custom(ItemStack result) implements Recipe<Container> {
        public ItemStack getResultItem(RegistryAccess registries) {
            if (result == null) throw new IllegalStateException("dynamic");
            return result;
        }

        public List<Ingredient> getIngredients() {
            return List.of();
        }

        public RecipeType<?> getType() {
            return RecipeType.CRAFTING;
        }
    }

    private static String recipe(String target, Map<String, Long> counts, boolean complete) {
        var report = RecipeInspector.inspect(level, id(target), counts, complete);
        return report.status() + " " + report.candidatesTruncated() + " " + report.plans().stream().map(plan -> plan.recipeId() + "*"
                + plan.outputPerCraft() + " " + plan.requiredUnits() + "-" + plan.missingUnits()).toList() + " " + report.detail();
    }

    @Test
    void recipesAreRankedOrReportedWithTheirStatus() throws Exception {
        RecipeManager.add(new RecipeHolder<>(id("t:dynamic"), new Custom(null)));
        RecipeManager.add(new RecipeHolder<>(id("t:custom"), new Custom(stack("dirt", 1))));
        RecipeManager.add(new RecipeHolder<>(id("t:blank"), new ShapelessRecipe(List.of(Ingredient.EMPTY), stack("gravel", 1))));
        for (int i = 0; i < 129; i++) {
            RecipeManager.add(new RecipeHolder<>(id("t:book" + i), new ShapelessRecipe(List.of(Ingredient.of(stack("paper", 1).getItem())), stack("bookshelf", 1))));
            RecipeManager.add(new RecipeHolder<>(id("t:odd" + i), new Custom(stack("barrier", 1))));
        }
        assertEquals("ready false [minecraft:stick*4 2-1] ranked_by_direct_missing_units_in_observed_scopes; unsupported_candidates=0;"
                + " unresolved_outputs=1", recipe("stick", Map.of("minecraft:oak_planks", 1L), true));
        var plan = RecipeInspector.inspect(level, id("stick"), Map.of(), false).plans().getFirst();
        assertTrue(plan.ingredients().getFirst().alternatives().containsAll(List.of("minecraft:oak_planks", "minecraft:birch_planks")));
        assertEquals("observed_counts_incomplete; direct_inputs_exclude_fuel_energy_and_machine_availability", plan.note());
        assertTrue(recipe("stick", Map.of(), false).startsWith("incomplete_snapshot false [minecraft:stick*4 2-null]"));
        assertTrue(recipe("dirt", Map.of(), true).matches("unsupported false \\[] .*=1; recipe_type_not_supported; dynamic_outputs_not_inferred"));
        assertTrue(recipe("gravel", Map.of(), true).contains("; no_static_ingredient_list"));
        assertTrue(recipe("bookshelf", Map.of(), true).startsWith("partial true [t:book0*1 1-1, t:book1*1 1-1, t:book10*1 1-1]"));
        assertTrue(recipe("barrier", Map.of(), true).startsWith("limit_reached true []"));
        assertTrue(recipe("stone", Map.of(), true).startsWith("no_recipe false []"));
        assertEquals("invalid_target", RecipeInspector.inspect(level, id("air"), Map.of(), true).status());
        assertEquals("invalid_target", RecipeInspector.inspect(level, id("nothing"), Map.of(), true).status());
        assertEquals("unavailable", RecipeInspector.inspect(null, id("stick"), Map.of(), true).status());
        assertEquals("server_thread_required", CompletableFuture.supplyAsync(
                () -> RecipeInspector.inspect(level, id("stick"), Map.of(), true)).get().detail());
    }

    private static String show(InspectionReport report) {
        return report.scope() + " " + report.sourceState() + " " + report.ageTicks() + " " + report.containerLabel() + " "
                + report.quantitiesComplete() + " " + report.stocks().stream().map(s -> s.item() + "=" + s.count()).toList()
                + " " + report.checkedSteps();
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) level.tickTime();
    }

    @Test
    void serviceChoosesScopesAndKeepsContainerSnapshotsForAMinute() {
        var chest = chest(0, "iron_ingot", 2);
        player.getInventory().setItem(0, stack("coal", 1));
        player.getInventory().setItem(1, stack("raw_iron", 3));
        var report = InspectionService.inspect(player, 1, "iron_age", "auto");
        assertEquals("carried live 0  true [minecraft:raw_iron=3, minecraft:coal=1] []", show(report));
        assertEquals("ready minecraft:overworld absent", report.recipe().status() + " " + report.dimension() + " " + report.network().status());
        player.openMenu(chest);
        assertEquals("container live 0 ChestMenu true [minecraft:raw_iron=3, minecraft:coal=1, minecraft:iron_ingot=2] []",
                show(InspectionService.inspect(player, 2, "iron_age", "auto")));
        player.closeContainer();
        player.getInventory().setItem(2, stack("iron_ingot", 1));
        ticks(100);
        assertEquals("container snapshot 100 ChestMenu true [minecraft:raw_iron=3, minecraft:coal=1, minecraft:iron_ingot=2] [iron_age]",
                show(InspectionService.inspect(player, 3, "iron_age", "container")));
        assertEquals("carried", InspectionService.inspect(player, 4, "iron_age", "auto").scope());
        ticks(1100);
        assertEquals(1200, InspectionService.inspect(player, 5, "iron_age", "container").ageTicks());
        ticks(1);
        report = InspectionService.inspect(player, 5, "iron_age", "container");
        assertTrue(show(report).startsWith("container unavailable 0  false"));
        assertTrue(report.notes().contains("scope.open_container"));
        report = InspectionService.inspect(player, 6, "iron_age", "me");
        assertEquals("me unavailable false [scope.open_me] [ae.not_installed]", report.scope() + " " + report.sourceState() + " "
                + report.quantitiesComplete() + " " + report.notes().subList(1, 2) + " " + report.network().facts());
    }

    @Test
    void serviceLimitsStocksAndMarksReadFailuresIncomplete() {
        player.getInventory().setItem(0, box(IntStream.range(0, 100).mapToObj(
                i -> new ItemStack(register(BuiltInRegistries.ITEM, "t:i" + i, new Item()))).toArray(ItemStack[]::new)));
        var report = InspectionService.inspect(player, 1, "iron_age", "carried");
        assertEquals("96 true 101 101", report.stocks().size() + " " + report.stocksTruncated() + " "
                + report.distinctItems() + " " + report.totalItems());
        assertEquals("minecraft:shulker_box", report.stocks().getFirst().item());
        player.containerMenu = menu(false);
        report = InspectionService.inspect(player, 2, "iron_age", "auto");
        assertEquals("false incomplete_snapshot", report.quantitiesComplete() + " " + report.recipe().status());
    }

    @Test
    void serviceThrottlesRequestsAndDropsUnknownOnes() {
        var answered = new ArrayList<Integer>();
        InspectionService.request(player, new Request(1, "nope", "auto"));
        InspectionService.request(player, new Request(2, "iron_age", "everything"));
        InspectionService.request(player, new Request(3, "iron_age", "auto"));
        InspectionService.request(player, new Request(4, "iron_age", "auto"));
        ticks(9);
        InspectionService.request(player, new Request(5, "iron_age", "auto"));
        ticks(1);
        InspectionService.request(player, new Request(6, "iron_age", "auto"));
        PacketDistributor.deliverToClient(player, (payload, context) -> answered.add(
                new Gson().fromJson(((Response) payload).json(), InspectionReport.class).sequence()));
        assertEquals(List.of(3, 6), answered);
    }

    @Test
    void payloadCodecsBoundTheirText() {
        var buffer = new RegistryFriendlyByteBuf();
        var request = new Request(300, "s".repeat(64), "c".repeat(16));
        Request.CODEC.encode(buffer, request);
        assertEquals(request, Request.CODEC.decode(new RegistryFriendlyByteBuf(buffer.toByteArray())));
        assertThrows(RuntimeException.class, () -> Request.CODEC.encode(new RegistryFriendlyByteBuf(), new Request(1, "s".repeat(65), "auto")));
        assertThrows(RuntimeException.class, () -> Request.CODEC.encode(new RegistryFriendlyByteBuf(), new Request(1, "s", "c".repeat(17))));
        var hostile = new RegistryFriendlyByteBuf().writeVarInt(1).writeUtf("s".repeat(65), 65);
        assertThrows(RuntimeException.class, () -> Request.CODEC.decode(new RegistryFriendlyByteBuf(hostile.toByteArray())));
        var json = "j".repeat(InspectionNetwork.MAX_RESPONSE);
        Response.CODEC.encode(new RegistryFriendlyByteBuf(), new Response(json));
        assertThrows(RuntimeException.class, () -> Response.CODEC.encode(new RegistryFriendlyByteBuf(), new Response(json + "j")));
        var tooLong = new RegistryFriendlyByteBuf().writeUtf(json + "j", InspectionNetwork.MAX_RESPONSE + 1);
        assertThrows(RuntimeException.class, () -> Response.CODEC.decode(new RegistryFriendlyByteBuf(tooLong.toByteArray())));
    }
}
