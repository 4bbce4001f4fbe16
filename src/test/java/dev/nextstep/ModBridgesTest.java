/*
 * Checks the guide's integrations with other mods in one world shared by all tests: a completed
 * FTB quest completes its step, a Mekanism machine is read and refused once it belongs to someone
 * else, backpack contents are counted, and AE2 parts and Modern Industrialization facings decide
 * hologram cell status. The world is joined once, after the mods are registered.
 */
package dev.nextstep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.items.parts.PartItem;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.nextstep.client.GuideController;
import dev.nextstep.client.hologram.HologramController;
import dev.nextstep.client.hologram.HologramController.CellStatus;
import dev.nextstep.inspection.inventory.InventoryInspector;
import dev.nextstep.inspection.inventory.MachineInspector;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import mekanism.common.tile.prefab.TileEntityProgressMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 11: FTB quests, Mekanism machines, backpacks, and AE2 part / MI facing holograms. */
class ModBridgesTest {
    /**
     * Set once in world() and shared by every test; each test works at its own block position.
     */
    static ServerLevel level;
    static ServerPlayer sp;

    @BeforeAll
    static void world(@TempDir Path dir) {
        // The mod ids go into ModList and each mod's load() runs before Game.join, so the joined
        // world starts with all five present.
        List.of("ae2", "ftbquests", "mekanism", "sophisticatedbackpacks", "modern_industrialization").forEach(ModList.get()::add);
        appeng.StandIn.load();
        dev.ftb.mods.ftbquests.StandIn.load();
        mekanism.StandIn.load();
        net.p3pp3rf1y.sophisticatedbackpacks.StandIn.load();
        aztech.modern_industrialization.StandIn.load();
        sp = Game.join(dir);
        level = sp.serverLevel();
    }

    static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
    }

    /**
     * The anchor depends on where the player looks, so callers offset from the returned anchor
     * rather than from aim.
     */
    static BlockPos hologram(String blueprint, BlockPos aim) {
        sp.lookAt(aim.getCenter());
        HologramController.begin(HologramController.catalog().get(blueprint));
        return HologramController.anchor();
    }

    /**
     * Refreshes first so the status reflects the blocks just placed; index is the cell's place in
     * the blueprint's cell list.
     */
    static CellStatus cell(int index) {
        HologramController.refresh();
        return HologramController.cells().get(index).status();
    }

    @Test
    void completedQuestCompletesItsStep() {
        ClientQuestFile.INSTANCE.selfTeamData = new TeamData(sp.getUUID());
        // The quest id is parsed as an unsigned 64-bit hex value and marked complete for the
        // player's team.
        ClientQuestFile.INSTANCE.selfTeamData.complete(Long.parseUnsignedLong("0C7F3E9A2B6D1548", 16));
        GuideController.INSTANCE.refresh();
        var step = GuideController.INSTANCE.all().stream().filter(r -> r.step().id().equals("network_ready")).findFirst().orElseThrow();
        // Status and evidence are joined by a space, so the step must be COMPLETE with evidence
        // "quest".
        assertEquals("COMPLETE quest", step.status() + " " + step.evidence());
    }

    @Test
    void mekanismMachineReadAndSecured() {
        BlockPos pos = new BlockPos(0, 64, -3);
        level.setBlock(pos, block("mekanism:metallurgic_infuser").defaultBlockState(), 3);
        var tile = (TileEntityProgressMachine) level.getBlockEntity(pos);
        // Only energy, the active flag and operating ticks are set; the 200 total and the 8000
        // capacity in the expected text come from the machine itself.
        tile.energy = 4000;
        tile.active = true;
        tile.operatingTicks = 50;
        sp.lookAt(pos.getCenter());
        var seen = MachineInspector.inspect(sp);
        assertEquals("active 50/200 4000/8000", seen.status() + " " + seen.progress() + "/" + seen.progressTotal()
                + " " + seen.energyStored() + "/" + seen.energyCapacity());
        // A random owner other than the player turns the same reading into access_denied with the
        // mekanism_security_denied detail.
        tile.owner = UUID.randomUUID();
        seen = MachineInspector.inspect(sp);
        assertEquals("access_denied [mekanism_security_denied]", seen.status() + " " + seen.details());
    }

    @Test
    void backpackSharingStorageCountedOnce() {
        ItemStack pack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("sophisticatedbackpacks:backpack")));
        BackpackWrapper.fromStack(pack).getInventoryHandler().insertItem(new ItemStack(Items.GLASS, 10));
        // Two copies of one backpack are carried; the expected map has two backpacks but only 10
        // glass, so the storage they share is counted once.
        sp.getInventory().add(pack.copy());
        sp.getInventory().add(pack);
        assertEquals(Map.of("sophisticatedbackpacks:backpack", 2L, "minecraft:glass", 10L),
                InventoryInspector.inspect(sp).carriedCounts());
    }

    @Test
    void partOnPlannedFaceMatchedOnlyWhenRight() {
        BlockPos pos = hologram("ae2_network", new BlockPos(3, 63, 3)).offset(2, 0, 0);
        level.setBlock(pos, block("ae2:cable_bus").defaultBlockState(), 3);
        var bus = (CableBusBlockEntity) level.getBlockEntity(pos);
        bus.setPart(Direction.NORTH, (PartItem) BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:import_bus")), sp.getUUID());
        // An import bus on the planned north face makes cell 3 WRONG; swapping it for a terminal
        // on the same face makes it MATCHED.
        assertEquals(CellStatus.WRONG, cell(3));
        bus.setPart(Direction.NORTH, (PartItem) BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:terminal")), sp.getUUID());
        assertEquals(CellStatus.MATCHED, cell(3));
    }

    @Test
    void machineFacingTheWrongWayIsWrong() {
        BlockPos pos = hologram("mi_electric_furnace", new BlockPos(-3, 63, 3));
        level.setBlock(pos, block("modern_industrialization:electric_furnace").defaultBlockState(), 3);
        // The furnace as placed does not face the planned way, so the cell is WRONG until its
        // orientation is set to SOUTH.
        assertEquals(CellStatus.WRONG, cell(0));
        ((MachineBlockEntity) level.getBlockEntity(pos)).getOrientation().facingDirection = Direction.SOUTH;
        assertEquals(CellStatus.MATCHED, cell(0));
    }
}
