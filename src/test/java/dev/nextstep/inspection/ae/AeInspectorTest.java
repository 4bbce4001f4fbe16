/*
 * Builds one powered AE2 network in a test level and checks what the inspection code reads from
 * it. InspectionService gives the network status, stored items, counts and checked steps;
 * AeInspector follows a glass crafting job before and after it ends; and RecipeInspector plans an
 * inscriber recipe. The setup is static and runs once, and the tests find the cable bus, drive,
 * crafting unit and pattern provider by their fixed positions in the row.
 */
package dev.nextstep.inspection.ae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.items.parts.PartItem;
import dev.nextstep.inspection.InspectionReport;
import dev.nextstep.inspection.InspectionService;
import dev.nextstep.inspection.recipe.RecipeInspector;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 10: an AE2 network read through its terminal, the glass job, and inscriber recipe plans. */
class AeInspectorTest {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer sp;

    @BeforeAll
    static void network(@TempDir Path dir) {
        // Marks ae2 as loaded and registers its content before the server starts.
        ModList.get().add("ae2");
        appeng.StandIn.load();
        server = new MinecraftServer(dir);
        level = server.overworld();
        sp = new ServerPlayer(level, UUID.randomUUID());
        String[] ids = {"energy_acceptor", "controller", "cable_bus", "drive", "crafting_unit", "pattern_provider"};
        // Placed in array order at x 1 to 6, so the cable bus is at x 3, the drive at 4, the
        // crafting unit at 5 and the pattern provider at 6.
        for (int i = 0; i < ids.length; i++) place(ids[i], new BlockPos(i + 1, 64, 2));
        CableBusBlockEntity bus = (CableBusBlockEntity) level.getBlockEntity(new BlockPos(3, 64, 2));
        // A cable goes in the centre, on the null side, and a terminal on the north face, both
        // owned by the player.
        bus.setPart(null, part("fluix_glass_cable"), sp.getUUID());
        bus.setPart(Direction.NORTH, part("terminal"), sp.getUUID());
        ((DriveBlockEntity) level.getBlockEntity(new BlockPos(4, 64, 2))).items.add(AEItemKey.of(Items.BOOK), 100);
        ((PatternProviderBlockEntity) level.getBlockEntity(new BlockPos(6, 64, 2))).getLogic().patterns
                .add(new ItemStack(Items.BOOK));
        // Sets the stored power that the powered metric reads, then runs 25 server ticks before
        // the player opens the terminal at the cable bus.
        appeng.me.Grid.of(level).setStoredPower(1e6);
        tick(25);
        sp.openMenu(new BlockPos(3, 64, 2));
    }

    static void place(String id, BlockPos pos) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("ae2", id));
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Calls setPlacedBy as placing by hand does, with the player as placer.
        block.setPlacedBy(level, pos, block.defaultBlockState(), sp, new ItemStack(block.asItem()));
    }

    static PartItem part(String id) {
        return (PartItem) BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", id));
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void networkReadCountsStorageAndChecksSteps() {
        InspectionReport report = InspectionService.inspect(sp, 1, "network_ready", "me");
        assertEquals("me", report.scope());
        assertEquals("ready", report.network().status());
        assertTrue(report.stocks().contains(new InspectionReport.Stock("minecraft:book", 100)));
        Map<String, Long> m = report.network().metrics();
        // Reads the metrics by name: one terminal, provider, pattern and CPU each, a powered grid
        // and no channel failures.
        assertEquals(List.of(7L, 1L, 1L, 1L, 1L, 1L, 0L), Stream.of("nodes", "terminals", "providers", "patterns",
                "cpus", "powered", "channel_failures").map(m::get).toList());
        assertTrue(report.checkedSteps().containsAll(Set.of("power_ready", "network_ready", "storage_link")));
    }

    @Test
    void glassJobSeenRunningThenCompleted() {
        var cpu = ((CraftingBlockEntity) level.getBlockEntity(new BlockPos(5, 64, 2))).cluster;
        // Starts a job for 64 glass that lasts 3 ticks. While it runs, the glass job is observed
        // but first_job is not complete; after 5 ticks, return_path and first_job both are.
        cpu.craftingLogic.start(new GenericStack(AEItemKey.of(Items.GLASS), 64), 3);
        AeInspection running = AeInspector.inspect(sp);
        assertTrue(running.facts().contains("ae.glass_job_observing"));
        assertFalse(running.completedSteps().contains("first_job"));
        tick(5);
        assertTrue(AeInspector.inspect(sp).completedSteps().containsAll(Set.of("return_path", "first_job")));
    }

    @Test
    void inscriberRecipeKeepsItsPress() {
        // With one gold ingot and no press, the plan is ready with 1 unit missing. The press stays
        // as an input that is not consumed and is the missing unit, while the gold is fully
        // covered.
        var report = RecipeInspector.inspect(level, ResourceLocation.parse("ae2:printed_logic_processor"),
                Map.of("minecraft:gold_ingot", 1L), true);
        var plan = report.plans().getFirst();
        assertEquals("ready ae2:inscriber 1", report.status() + " " + plan.recipeType() + " " + plan.missingUnits());
        assertEquals(List.of("minecraft:gold_ingot true 0", "ae2:logic_processor_press false 1"), plan.ingredients()
                .stream().map(i -> i.alternatives().getFirst() + " " + i.consumed() + " " + i.missing()).toList());
    }
}
