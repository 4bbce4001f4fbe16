/*
 * Collects what the client can see into a Snapshot and asks the guidebook engine which lessons are
 * complete, ready or locked. tick() calls refresh() at once when a world or connection appears,
 * and on every tenth tick afterwards. refresh() opens a per-world ProgressStore, counts the
 * inventory, rescans nearby blocks after 20 player ticks or after moving, reads quest completion
 * and folds in inspection checks, then picks the lesson to track. Screens read results through
 * all(), recommendations() and nextLesson(), and record choices through confirm(), forget(), pin()
 * and reset(). preview() switches to a fixed, save-free snapshot that tick() and refresh() then
 * leave alone.
 */
package dev.nextstep.client;

import dev.nextstep.core.ActionProgress;
import dev.nextstep.core.ActionTracker;
import dev.nextstep.core.GuideResult;
import dev.nextstep.core.GuideStep;
import dev.nextstep.core.Snapshot;
import dev.nextstep.core.Status;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Merges current evidence into the pure engine and owns only bounded client-side scans.
 */
public final class GuideController {
    public static final GuideController INSTANCE = new GuideController();

    private Guidebook book;
    private Snapshot snapshot;
    private ProgressStore progress;
    private Object connection;
    private Object observedLevel;
    private int ticks;
    private String questStatus = "waiting";
    /**
     * Once set by preview() it stays set: tick() and refresh() return early and every progress
     * write is skipped.
     */
    private boolean demo;
    private String packVersion = "?";
    private String trackedLesson = "";
    /**
     * Item ids plus the LOGS, PLANKS and FOOD group totals from the last refresh.
     */
    private Map<String, Integer> inventoryCounts = Map.of();
    /**
     * Ids found by the last nearby scan, reused until a rescan is due.
     */
    private Set<String> nearbyBlocks = Set.of();
    private Set<String> itemRegistry = Set.of();
    private Set<String> blockRegistry = Set.of();
    private Set<String> wantedBlocks = Set.of();
    private List<String> questIds = List.of();
    /**
     * Player block position at the last scan; null forces a rescan.
     */
    private BlockPos scannedOrigin;
    private int scanTick = Integer.MIN_VALUE;

    /**
     * Vanilla cooked foods whose stacks also count toward ActionTracker.FOOD.
     */
    private static final Set<String> PREPARED_FOOD = Set.of(
        "minecraft:cooked_beef",
        "minecraft:cooked_porkchop", "minecraft:cooked_chicken", "minecraft:cooked_mutton",
        "minecraft:cooked_rabbit", "minecraft:cooked_cod", "minecraft:cooked_salmon",
        "minecraft:baked_potato", "minecraft:bread", "minecraft:mushroom_stew",
        "minecraft:rabbit_stew", "minecraft:beetroot_soup", "minecraft:pumpkin_pie");

    private GuideController() {
    }

    /**
     * Built lazily on first use and kept for the life of the client.
     */
    public Guidebook book() {
        if (book == null) {
            book = new Guidebook();
        }
        return book;
    }

    /** Reads the live language option. */
    public boolean korean() {
        return Minecraft.getInstance().options.languageCode.startsWith("ko");
    }

    public boolean demo() {
        return demo;
    }

    public String packVersion() {
        return packVersion;
    }

    public String questStatus() {
        return questStatus;
    }

    public boolean saveError() {
        return progress != null && progress.error();
    }

    public String pinned() {
        return progress == null ? "" : progress.pinned();
    }

    /** Returns the last visited lesson, or an empty id in preview or without progress. */
    public String lastLesson() {
        return progress != null && !demo ? progress.lastLesson() : "";
    }

    /** Returns the lesson currently tracked. */
    public String trackedLesson() {
        return trackedLesson;
    }

    /** Returns the cached inventory count for one item or tag. */
    public int itemCount(String id) {
        return inventoryCounts.getOrDefault(id, 0);
    }

    /** Describes the associated action-backed objective, if it has one. */
    public Optional<ActionProgress> actionProgress(String id) {
        // Without progress or in preview no stored action markers are passed, so only the
        // inventory counts can advance the objective.
        return ActionTracker.progress(id, inventoryCounts, progress == null || demo ? Set.of() : progress.actions(id));
    }

    public void visit(String id) {
        if (progress != null && !demo) {
            progress.visit(id);
        }
    }

    public boolean introductionNeeded() {
        return progress != null && !progress.introductionSeen() && !demo;
    }

    public void acknowledgeIntroduction() {
        if (progress != null && !demo) {
            progress.acknowledgeIntroduction();
        }
    }

    /**
     * Preview skips all work, so the preview snapshot stays fixed.
     */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (demo) {
            return;
        }
        // Leaving the world drops progress, snapshot and scan caches, so the next world starts
        // with a new ProgressStore.
        if (mc.level == null || mc.player == null) {
            connection = null;
            progress = null;
            snapshot = null;
            trackedLesson = "";
            inventoryCounts = Map.of();
            nearbyBlocks = Set.of();
            scannedOrigin = null;
            observedLevel = null;
            ticks = 0;
            return;
        }
        // A missing store or a changed connection refreshes at once instead of waiting for the
        // next tenth tick.
        if (progress == null || connection != mc.getConnection()) {
            refresh();
            return;
        }
        if (++ticks % 10 == 0) {
            refresh();
        }
    }

    public void refresh() {
        if (demo) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // A new level object invalidates the block scan even if the player stands at the same
        // position.
        if (observedLevel != mc.level) {
            observedLevel = mc.level;
            scannedOrigin = null;
            nearbyBlocks = Set.of();
        }
        if (progress == null || connection != mc.getConnection()) {
            packVersion = readPackVersion();
            // Progress is keyed by the local save folder or the server address; with neither, a
            // random id is used that no later session shares. The player UUID is appended so each
            // player keeps separate progress.
            String identity = mc.getSingleplayerServer() != null
                ? "local:" + mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize()
                : mc.getCurrentServer() != null ? "server:" + mc.getCurrentServer().ip
                    : "session:" + UUID.randomUUID();
            progress = new ProgressStore(FMLPaths.CONFIGDIR.get()
                .resolve("nextstep/atm10-8.2"), identity + ":" + mc.player.getUUID(),
                book().steps().stream().map(GuideStep::id).collect(Collectors.toSet()));
            connection = mc.getConnection();
            trackedLesson = "";
            scannedOrigin = null;
            // Block ids named by any step; the nearby scan keeps only these and a few common blocks.
            wantedBlocks = book().steps().stream()
                .flatMap(step -> step.blocks().stream()).collect(Collectors.toSet());
            // Quest ids are gathered once per store, without blanks or repeats, for
            // FtbQuestBridge.
            questIds = book().steps().stream()
                .map(GuideStep::questId).filter(id -> !id.isBlank()).distinct().toList();
            Set<String> items = new HashSet<>();
            Set<String> blocks = new HashSet<>();
            // Step item and block ids are kept only if the running registries contain them; these
            // sets go into the Snapshot as the known ids.
            for (GuideStep step : book().steps()) {
                for (String item : step.items()) {
                    if (BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(item))) {
                        items.add(item);
                    }
                }
                for (String block : step.blocks()) {
                    if (BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(block))) {
                        blocks.add(block);
                    }
                }
            }
            itemRegistry = Set.copyOf(items);
            blockRegistry = Set.copyOf(blocks);
        }
        Set<String> inventory = new HashSet<>();
        Map<String, Integer> counts = new HashMap<>();
        // Counts add up across slots and also into group totals: 3 oak logs and 2 birch logs give
        // oak_log 3, birch_log 2 and LOGS 5.
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = mc.player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                inventory.add(id);
                counts.merge(id, stack.getCount(), Integer::sum);
                if (stack.is(ItemTags.LOGS)) {
                    counts.merge(ActionTracker.LOGS, stack.getCount(), Integer::sum);
                }
                if (stack.is(ItemTags.PLANKS)) {
                    counts.merge(ActionTracker.PLANKS, stack.getCount(), Integer::sum);
                }
                if (PREPARED_FOOD.contains(id)) {
                    counts.merge(ActionTracker.FOOD, stack.getCount(), Integer::sum);
                }
            }
        }
        inventoryCounts = Map.copyOf(counts);
        BlockPos origin = mc.player.blockPosition();
        // A rescan runs when there is no previous scan, when tickCount is below the stored tick,
        // after 20 ticks, or after moving more than 3 blocks. A move of (2, 2, 0) has distSqr 8
        // and reuses the scan; a move of (3, 1, 0) has distSqr 10 and rescans.
        if (scannedOrigin == null || mc.player.tickCount < scanTick || mc.player.tickCount - scanTick >= 20
            || origin.distSqr(scannedOrigin) > 9.0D) {
            Set<String> scanned = new HashSet<>();
            // The box spans 17 by 9 by 17 = 2601 positions around the player; positions in
            // unloaded chunks are skipped.
            for (BlockPos position : BlockPos.betweenClosed(
                origin.offset(-8, -4, -8), origin.offset(8, 4, 8))) {
                if (mc.level.hasChunkAt(position)) {
                    String id = BuiltInRegistries.BLOCK.getKey(mc.level.getBlockState(position).getBlock()).toString();
                    // Only step blocks plus crafting tables, furnaces, chests and vanilla doors
                    // are kept, which bounds the size of the set.
                    if (wantedBlocks.contains(id) || id.equals("minecraft:crafting_table")
                        || id.equals("minecraft:furnace") || id.equals("minecraft:chest")
                        || id.startsWith("minecraft:") && id.endsWith("_door")) {
                        scanned.add(id);
                    }
                }
            }
            nearbyBlocks = Set.copyOf(scanned);
            scannedOrigin = origin.immutable();
            scanTick = mc.player.tickCount;
        }
        // Quest completion is read on every refresh, and its status is exposed through
        // questStatus().
        FtbQuestBridge.Result quests = FtbQuestBridge.read(questIds);
        questStatus = quests.status();
        snapshot = new Snapshot(inventory, nearbyBlocks, quests.completed(), currentEvidence(),
            itemRegistry, blockRegistry);
        // Camp markers are merged with those already stored; rememberActions reports whether
        // anything changed.
        var markers = ActionTracker.observe(ActionTracker.CAMP, inventoryCounts, nearbyBlocks,
            progress.actions(ActionTracker.CAMP));
        boolean changed = progress.rememberActions(ActionTracker.CAMP, markers);
        // A non-manual step whose items are held earns inventory evidence once; existing evidence
        // of any kind is never overwritten here.
        for (GuideStep step : book().steps()) {
            if (!step.manual() && step.items().stream().anyMatch(inventory::contains)
                && !progress.evidence().containsKey(step.id())) {
                changed |= progress.remember(step.id(), "inventory");
            }
        }
        // Saving only on change avoids a disk write on every tenth tick.
        if (changed) {
            progress.save();
        }
        // Rebuilt so that evidence remembered in this pass is included before the tracked lesson
        // is chosen.
        snapshot = new Snapshot(inventory, nearbyBlocks, quests.completed(), currentEvidence(),
            itemRegistry, blockRegistry);
        // follow() receives the fresh snapshot together with the previously tracked lesson.
        trackedLesson = book().engine().follow(snapshot, trackedLesson);
    }

    private Map<String, String> currentEvidence() {
        // Stored evidence wins: a step already marked manual or inventory keeps that kind, and
        // inspection checks fill only gaps, as observed, without being saved.
        Map<String, String> evidence = new HashMap<>(progress.evidence());
        for (String step : ClientInspection.checkedSteps()) {
            evidence.putIfAbsent(step, "observed");
        }
        return evidence;
    }

    public List<GuideResult> all() {
        return snapshot == null ? List.of() : book().engine().evaluate(snapshot);
    }

    public List<GuideResult> recommendations(String category) {
        return snapshot == null ? List.of() : book().engine().recommend(snapshot, category, 3);
    }

    /** Recommends from only the selected chapter's own dependency closure. */
    public List<GuideResult> recommendations(String category, String chapter) {
        // A null chapter, or the all chapter, falls back to recommendations across every chapter.
        if (chapter == null || chapter.equals("all")) {
            return recommendations(category);
        }
        if (snapshot == null) {
            return List.of();
        }
        // Goals are the chapter's steps in the chosen category, or all of its steps for all; the
        // engine returns at most 3.
        Set<String> goals = book().steps().stream()
            .filter(step -> book().chapterOf(step.id()).equals(chapter)
                && (category.equals("all") || step.category().equals(category)))
            .map(GuideStep::id).collect(Collectors.toSet());
        return book().engine().recommendGoals(snapshot, goals, 3);
    }

    /** Finds a ready dependent of the step, falling back to its chapter, then to any later ready step. */
    public String nextLesson(String id) {
        if (snapshot == null) {
            return "";
        }
        GuideResult current = result(id);
        if (current == null) {
            return "";
        }
        // A locked step leads to the engine's first recommendation with that step as the only
        // goal.
        if (current.status() == Status.LOCKED) {
            return book().engine().recommendGoals(snapshot, Set.of(id), 1).stream()
                .map(result -> result.step().id()).findFirst().orElse("");
        }
        List<GuideResult> all = all();
        // First choice is a ready step that lists this one as a direct prerequisite, taken in the
        // engine's result order.
        for (GuideResult result : all) {
            if (result.status() == Status.READY && result.step().prerequisites().contains(id)) {
                return result.step().id();
            }
        }
        // Unless the current step is complete, only steps ordered after it are considered.
        for (GuideResult result : all) {
            if (!result.step().id().equals(id)
                && result.status() == Status.READY
                && (current.status() == Status.COMPLETE
                    || result.step().order() > current.step().order())
                && book().chapterOf(result.step().id()).equals(book().chapterOf(id))) {
                return result.step().id();
            }
        }
        // Last resort is any ready step in any chapter, under the same order rule.
        return all.stream()
            .filter(result -> !result.step().id().equals(id)
                && result.status() == Status.READY
                && (current.status() == Status.COMPLETE
                    || result.step().order() > current.step().order()))
            .map(result -> result.step().id()).findFirst().orElse("");
    }

    /**
     * Evaluates the whole book on each call and returns null for an unknown id.
     */
    public GuideResult result(String id) {
        return all().stream().filter(result -> result.step().id().equals(id)).findFirst().orElse(null);
    }

    public void confirm(String id) {
        if (progress != null && !demo) {
            // Manual evidence is saved immediately, and refresh() recomputes the tracked lesson.
            progress.remember(id, "manual");
            progress.save();
            refresh();
        }
    }

    public void forget(String id) {
        if (progress != null && !demo) {
            // If the step is not manual and its items are still held, the following refresh()
            // records inventory evidence for it again.
            progress.forget(id);
            refresh();
        }
    }

    public void pin(String id) {
        if (progress != null && !demo) {
            // Pinning the already pinned lesson clears the pin.
            progress.pin(id.equals(pinned()) ? "" : id);
        }
    }

    public void reset() {
        if (progress != null && !demo) {
            // Items held at this moment can recreate inventory evidence during the following
            // refresh().
            progress.reset();
            refresh();
        }
    }

    public boolean expectedMods() {
        return ModList.get().isLoaded("ae2") && ModList.get().isLoaded("mekanism");
    }

    private String readPackVersion() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("bcc-common.toml");
        try {
            // The file is read only if it is a regular file of at most 65536 bytes.
            if (!Files.isRegularFile(file) || Files.size(file) > 65536) {
                return "?";
            }
            String content = Files.readString(file);
            // The version is used only when a modpackProjectID line holds exactly 925200; it must
            // be a quoted value of 1 to 32 characters, otherwise ? is returned.
            if (!Pattern.compile("(?m)^\\s*modpackProjectID\\s*=\\s*925200\\s*$")
                .matcher(content).find()) {
                return "?";
            }
            Matcher version = Pattern
                .compile("(?m)^\\s*modpackVersion\\s*=\\s*\"([^\"]{1,32})\"").matcher(content);
            return version.find() ? version.group(1) : "?";
        } catch (IOException | RuntimeException ignored) {
            return "?";
        }
    }

    /** Switches to a save-free preview in which every step's items and blocks count as registered. */
    public void preview() {
        demo = true;
        // Registries are every item and block named by a step, while inventory, nearby blocks,
        // quests and evidence are empty.
        Set<String> items = book().steps().stream().flatMap(step -> step.items().stream())
            .collect(Collectors.toSet());
        Set<String> blocks = book().steps().stream().flatMap(step -> step.blocks().stream())
            .collect(Collectors.toSet());
        snapshot = new Snapshot(Set.of(), Set.of(), Set.of(), Map.of(), items, blocks);
        trackedLesson = book().engine().follow(snapshot, "");
        // No quest data is read in preview, so the quest status is fixed at absent.
        questStatus = "absent";
    }
}
