/*
 * Tests the client side of the guide in one world joined once: the guidebook and its validation,
 * the controller's evidence and next-lesson choices, nearby block scans, inspection answers and
 * how long they count, the inspection cadence, the FTB quest bridge and the hologram controller.
 * Setup registers a block and an item under other mods' ids, joins the world and registers the
 * inspection payloads. Before each test the inventory is emptied, the player moved to the origin
 * and guide progress reset, so every test starts from the same state.
 */
package dev.nextstep.client;

import static dev.nextstep.client.hologram.HologramController.Cell;
import static dev.nextstep.client.hologram.HologramController.CellStatus;
import static dev.nextstep.client.hologram.HologramController.active;
import static dev.nextstep.client.hologram.HologramController.anchor;
import static dev.nextstep.client.hologram.HologramController.begin;
import static dev.nextstep.client.hologram.HologramController.catalog;
import static dev.nextstep.client.hologram.HologramController.cells;
import static dev.nextstep.client.hologram.HologramController.current;
import static dev.nextstep.client.hologram.HologramController.fixOrMove;
import static dev.nextstep.client.hologram.HologramController.refresh;
import static dev.nextstep.client.hologram.HologramController.renderCells;
import static dev.nextstep.client.hologram.HologramController.renderHud;
import static dev.nextstep.client.hologram.HologramController.rotate;
import static dev.nextstep.client.hologram.HologramController.rotation;
import static dev.nextstep.client.hologram.HologramController.tick;
import static dev.nextstep.client.hologram.HologramController.toggleLayers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.Gson;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.nextstep.Game;
import dev.nextstep.core.Blueprint;
import dev.nextstep.core.Snapshot;
import dev.nextstep.inspection.InspectionNetwork;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Client rules: guide book data, controller evidence and scans, inspection answers and timing, quests, holograms. */
class GuideClientTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final GuideController GUIDE = GuideController.INSTANCE;
    private static MinecraftServer server;
    private static ServerPlayer player;

    @BeforeAll
    static void world(@TempDir Path dir) {
        // Registers entries under ids the guide's steps name, so create_press and mek_infuser have
        // a block and an item to find.
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("create:mechanical_press"), new Block());
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("mekanism:metallurgic_infuser"), new Item());
        player = Game.join(dir);
        server = player.getServer();
        // Posting the payload registration event on a new bus gives the inspection Request and
        // Response their handlers before ClientInspection registers its side.
        var bus = BusBuilder.builder().build();
        InspectionNetwork.register(bus);
        bus.post(new RegisterPayloadHandlersEvent());
        ClientInspection.register();
    }

    @BeforeEach
    void reset() {
        player.getInventory().clearContent();
        player.setPos(0, 64, 0);
        GUIDE.tick();
        GUIDE.reset();
    }

    /**
     * Rejoins with a new LocalPlayer around the same server player, which acts as a change of
     * level for the client.
     */
    private static void join(ClientLevel level) {
        var local = new LocalPlayer(level, player);
        MC.join(server, new ClientPacketListener(local), level, local);
    }

    private static void carry(int slot, String id) {
        player.getInventory().setItem(slot, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))));
    }

    private static void place(BlockPos pos, String id) {
        server.overworld().setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState(), 3);
    }

    /**
     * Formats "STATUS evidence"; empty evidence leaves a trailing space, as in "READY ".
     */
    private static String result(String id) {
        var result = GUIDE.result(id);
        return result.status() + " " + result.evidence();
    }

    @Test
    void guidebookLoadsStepsTheEngineEvaluatesAndRejectsBrokenData(@TempDir Path dir) throws Exception {
        var book = new Guidebook();
        // The bundled book has the chapters basics, ae2 and machines, and 15 steps.
        assertEquals("[basics, ae2, machines] 15", book.chapters().stream().map(Guidebook.Chapter::id).toList() + " " + book.steps().size());
        // Only the fifth snapshot part is set, holding an iron ingot; the first three results come
        // out READY, LOCKED and UNAVAILABLE.
        assertEquals("tut_survival_camp:READY iron_age:LOCKED backpack:UNAVAILABLE", book.engine()
                .evaluate(new Snapshot(null, null, null, null, Set.of("minecraft:iron_ingot"), null)).stream().limit(3)
                .map(r -> r.step().id() + ":" + r.status()).collect(Collectors.joining(" ")));
        var data = new String(Guidebook.class.getResourceAsStream("/assets/nextstep/guide/atm10_8_2.json").readAllBytes());
        var file = Files.createDirectories(dir.resolve("assets/nextstep/guide")).resolve("atm10_8_2.json");
        // Each case is {text to find, replacement, expected}, where expected is either the message
        // the constructor throws or, when loading succeeds, what chapterOf("iron_age") returns.
        // For example, renaming the machines chapter to tools leaves mek_infuser with an unknown
        // chapter, and renaming it to ae2 duplicates an id.
        String[][] cases = {{"\"id\": \"machines\"", "\"id\": \"tools\"", "Unknown chapter machines for mek_infuser"},
                {"\"id\": \"machines\"", "\"id\": \"ae2\"", "Duplicate chapter id"},
                {"\"id\": \"create_press\"", "\"id\": \"press\"", "Missing guide translation: step.press.title"},
                {"\"chapter", "\"x", "ae2"}};
        // The temporary directory comes before the class path entries, so its rewritten guide file
        // is found before the bundled one.
        var urls = new ArrayList<>(List.of(dir.toUri().toURL()));
        for (var entry : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(Path.of(entry).toUri().toURL());
        for (var broken : cases) {
            Files.writeString(file, data.replace(broken[0], broken[1]));
            // A new loader for each case, parented on the platform loader, defines Guidebook
            // afresh so it reads that case's file; the result has a different Class from the
            // test's Guidebook, hence the reflective calls.
            var type = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()).loadClass(Guidebook.class.getName());
            try {
                var loaded = type.getConstructor().newInstance();
                assertEquals(broken[2], type.getMethod("chapterOf", String.class).invoke(loaded, "iron_age"));
            } catch (InvocationTargetException failure) {
                assertEquals(broken[2], failure.getCause().getMessage());
            }
        }
    }

    @Test
    void controllerKeepsStoredEvidenceAndPicksNextLessons() {
        assertEquals("tut_survival_camp", GUIDE.nextLesson("iron_age"));
        carry(0, "minecraft:crafting_table");
        GUIDE.refresh();
        // A crafting table alone leaves the camp READY with no evidence; confirm is what completes
        // it.
        assertEquals("READY ", result("tut_survival_camp"));
        GUIDE.confirm("tut_survival_camp");
        assertEquals("iron_age", GUIDE.nextLesson("tut_survival_camp"));
        GUIDE.confirm("iron_age");
        carry(1, "minecraft:iron_ingot");
        carry(2, "mekanism:metallurgic_infuser");
        GUIDE.refresh();
        // The inventory is emptied and refreshed again, yet iron_age keeps its manual evidence and
        // mek_infuser its inventory evidence.
        player.getInventory().clearContent();
        GUIDE.refresh();
        assertEquals("COMPLETE manual COMPLETE inventory", result("iron_age") + " " + result("mek_infuser"));
        assertEquals("create_press", GUIDE.nextLesson("mek_infuser"));
        assertEquals("create_press", GUIDE.nextLesson("power_ready"));
        // After create_press there is no next lesson, so the result is the empty string.
        assertEquals("", GUIDE.nextLesson("create_press"));
    }

    @Test
    void controllerRescansNearbyBlocksAfterMovingOrASecond() {
        // The press stands 9 blocks east of the origin, and the tick counter is advanced by 20
        // before each timed refresh.
        var press = new BlockPos(9, 64, 0);
        place(press, "create:mechanical_press");
        MC.player.tickCount += 20;
        GUIDE.refresh();
        player.setPos(1, 64, 0);
        GUIDE.refresh();
        // At x = 1 the step is still LOCKED.
        assertEquals("LOCKED ", result("create_press"));
        player.setPos(3, 64, 1);
        GUIDE.refresh();
        // After the move to (3, 64, 1) the press is removed, but the next refresh still reports
        // COMPLETE nearby; only after 20 more ticks does the result return to LOCKED.
        place(press, "air");
        GUIDE.refresh();
        assertEquals("COMPLETE nearby", result("create_press"));
        MC.player.tickCount += 20;
        GUIDE.refresh();
        assertEquals("LOCKED ", result("create_press"));
    }

    /**
     * One inspection round trip: the client sends a request, the server answers it, the inventory
     * is emptied, then the reply is delivered; emptying after the server tick means any evidence
     * must come from the server's answer.
     */
    private static void answer() {
        ClientInspection.tick();
        server.tickServer();
        player.getInventory().clearContent();
        MC.getConnection().tick();
    }

    private static void reply(String json) {
        PacketDistributor.sendToPlayer(player, new InspectionNetwork.Response(json));
        MC.getConnection().tick();
    }

    @Test
    void inspectionAcceptsOnlyTheLatestAnswerInItsContextWhileFresh() throws Exception {
        carry(0, "minecraft:iron_ingot");
        answer();
        var report = ClientInspection.report();
        assertEquals("tut_survival_camp [iron_age]", report.stepId() + " " + report.checkedSteps());
        assertEquals("COMPLETE observed", result("iron_age"));
        var json = new Gson().toJson(report);
        // A response numbered one past the latest report is not taken; the stored report stays the
        // same object.
        reply(json.replace("\"sequence\":" + report.sequence(), "\"sequence\":" + (report.sequence() + 1)));
        assertSame(report, ClientInspection.report());
        // Rejoining the level drops the report.
        join(MC.level);
        assertNull(ClientInspection.report());
        for (int tick = 0; tick < 10; tick++) server.overworld().tickTime();
        carry(0, "minecraft:iron_ingot");
        answer();
        // Sequence numbers carry on across the rejoin: the next answer is numbered one past the
        // old report.
        assertEquals(report.sequence() + 1, ClientInspection.report().sequence());
        assertEquals(Set.of("iron_age"), ClientInspection.checkedSteps());
        // After 5.1 s of waiting and a tick the checked steps are gone and iron_age returns to
        // LOCKED.
        Thread.sleep(5100);
        ClientInspection.tick();
        assertEquals(Set.of(), ClientInspection.checkedSteps());
        assertEquals("LOCKED ", result("iron_age"));
        // Malformed JSON clears the report instead of keeping the old one.
        reply("{");
        assertNull(ClientInspection.report());
    }

    @Test
    void cadenceCountsOnlyUnpausedTimeAndWaitsLongerWhenIdle() {
        var cadence = new InspectionCadence();
        var due = "" + cadence.due();
        cadence.advance(0, false);
        cadence.requested();
        cadence.advance(900_000_000, false);
        due += cadence.due();
        cadence.changed();
        due += cadence.due();
        cadence.requested();
        cadence.changed();
        cadence.advance(1_900_000_000, true);
        due += cadence.due();
        cadence.advance(3_000_000_000L, false);
        cadence.advance(2_000_000_000L, false);
        due += " " + cadence.now() + " ";
        cadence.advance(2_500_000_000L, false);
        // due is read four times, true before any request, false 0.9 s after one, true after
        // changed(), false while paused; after the last two advances the counted time is still
        // 900000000 ns, and by the 2.5 s advance the cadence is due again.
        assertEquals("truefalsetruefalse 900000000 true", due + cadence.due());
    }

    private static String quests() {
        return FtbQuestBridge.read(List.of("1A")).status() + " ";
    }

    @Test
    void questBridgeWaitsForTeamDataAndStaysIncompatibleAfterAFailure() {
        var seen = quests();
        ModList.get().add("ftbquests");
        seen += quests();
        ClientQuestFile.INSTANCE = new ClientQuestFile();
        seen += quests();
        ClientQuestFile.INSTANCE.selfTeamData = new TeamData(new UUID(0, 0));
        seen += quests();
        ClientQuestFile.INSTANCE.selfTeamData = new TeamData(UUID.randomUUID()) {
            public Optional<Date> getCompletedTime(long id) {
                throw new IllegalStateException("changed API");
            }
        };
        seen += quests();
        ClientQuestFile.INSTANCE.selfTeamData = new TeamData(UUID.randomUUID());
        // Each status follows one setup in turn: no mod, then three waiting states as the quest
        // file and team data appear, then incompatible once getCompletedTime throws, which stays
        // after ordinary team data is restored.
        assertEquals("absent waiting waiting waiting incompatible incompatible ", seen + quests());
    }

    @Test
    void hologramMarksCellsRotatesAndShowsOneLayerOfLargeBlueprints() {
        player.lookAt(new BlockPos(0, 63, 4).getCenter());
        begin(catalog().get("survival_camp"));
        var anchor = anchor();
        place(anchor, "crafting_table");
        place(anchor.offset(1, 0, 0), "furnace");
        place(anchor.offset(1, 0, 1), "stone");
        place(anchor.offset(2, 0, 0), "short_grass");
        place(anchor.offset(-1, 0, 0), "stone");
        // A spruce door is placed two blocks north of the anchor with its FACING set to south.
        server.overworld().setBlock(anchor.offset(0, 0, -2), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("spruce_door"))
                .defaultBlockState().setValue(AbstractFurnaceBlock.FACING, Direction.SOUTH), 3);
        fixOrMove();
        // The current cell is index 1, here the first one not MATCHED, and all six cells are
        // drawn.
        assertEquals("[MATCHED, WRONG, WRONG, MISSING, WRONG, MATCHED] 1 6", cells().stream()
                .map(Cell::status).toList() + " " + current().index() + " "
                + renderCells().size());
        // While the hologram is fixed, rotate leaves the rotation at 0; after fixOrMove frees it,
        // rotate moves the furnace to one block south of the anchor, facing west.
        rotate();
        assertEquals(0, rotation());
        fixOrMove();
        rotate();
        var furnace = cells().get(1);
        assertEquals(anchor.offset(0, 0, 1) + " west Furnace, front facing west", furnace.pos() + " " + furnace.face() + " " + furnace.label());
        fixOrMove();
        // 5000 blocks away the current cell's position is not loaded, so its status is UNLOADED.
        player.setPos(5000, 64, 0);
        refresh();
        assertEquals(CellStatus.UNLOADED, current().status());
        player.setPos(0, 64, 0);
        // 130 cells in two layers of 65, since i / 65 gives heights 0 and 1; by default one layer
        // is drawn, and toggleLayers shows both.
        begin(new Blueprint("big", List.of(), "", "", "", "", IntStream.range(0, 130).mapToObj(i -> new Blueprint.Cell(
                i % 65 - 32, i / 65, 9, "minecraft:stone", "minecraft:stone", "block", "", Map.of(), List.of(), "k", "e")).toList()));
        assertEquals(65, renderCells().size());
        toggleLayers();
        assertEquals(130, renderCells().size());
        var large = new GuiGraphics(427, 240);
        renderHud(large);
        // Here only the first cell is stone and the rest are air, so the HUD text never mentions
        // layers, while the large blueprint's says "All layers shown".
        begin(new Blueprint("padded", List.of(), "", "", "", "", IntStream.range(0, 130).mapToObj(i -> new Blueprint.Cell(i % 65 - 32, i / 65, 9,
                i == 0 ? "minecraft:stone" : "minecraft:air", i == 0 ? "minecraft:stone" : "minecraft:air", i == 0 ? "block" : "air",
                "", Map.of(), List.of(), "k", "e")).toList()));
        var padded = new GuiGraphics(427, 240);
        renderHud(padded);
        assertEquals("true false", large.texts.toString().contains("All layers shown") + " " + padded.texts.toString().contains("layer"));
        // Joining a new level and ticking ends the hologram.
        join(new ClientLevel(server.overworld()));
        tick();
        assertFalse(active());
    }
}
