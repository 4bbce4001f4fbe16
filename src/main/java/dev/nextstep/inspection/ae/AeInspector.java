/*
 * Keeps one AE2 grid anchor per player and turns that grid's state into an AeInspection of item
 * counts, fact keys, completed milestones and numeric metrics. observe captures or refreshes the
 * anchor when the player has a valid AE menu open on a grid-connected block or part nearby, and
 * every fifth player tick it advances tracking of glass crafting jobs. inspect calls observe
 * first, then checks that the anchor is still authorized and reachable before read scans storage,
 * energy, nodes and crafting CPUs. The static ANCHORS map and the job state inside each Anchor
 * persist between calls, so the completed and canceled job facts build up over time. observe and
 * inspect throw unless called on the server thread.
 */
package dev.nextstep.inspection.ae;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.security.IActionHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.ITerminalHost;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.helpers.patternprovider.PatternProviderReturnInventory;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.menu.AEBaseMenu;
import appeng.parts.AEBasePart;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Reads AE2 telemetry only through an active, currently authorized menu-derived grid anchor.
 */
public final class AeInspector {
    /**
     * Authorization window: validAnchor rejects an anchor once more than this many game ticks have
     * passed since authorizedAt.
     */
    private static final long ACCESS_TICKS = 1200L;
    /**
     * Compared against distanceToSqr, so the limit is 8 blocks from the block center without
     * taking a square root.
     */
    private static final double MAX_DISTANCE_SQUARED = 8.0 * 8.0;
    /**
     * Iteration caps for the scans in read and observeJobs; going past one stops the loop and
     * marks that part of the result incomplete.
     */
    private static final int MAX_NODES = 4096;
    private static final int MAX_KEYS = 4096;
    private static final int MAX_CPUS = 256;
    private static final int MAX_JOBS = 32;
    /**
     * Plain HashMap with no locking; observe and inspect guard it with assertServerThread, while
     * forget and clear do not check the thread.
     */
    private static final Map<UUID, Anchor> ANCHORS = new HashMap<>();

    private AeInspector() {}

    public static void observe(ServerPlayer player) {
        assertServerThread(player);
        try {
            // Read before the menu check so an existing anchor can be reused, keeping its tracked
            // jobs when the same node is reopened.
            Anchor current = ANCHORS.get(player.getUUID());
            if (player.containerMenu instanceof AEBaseMenu menu
                    && menu.isValidMenu()
                    && menu.stillValid(player)
                    && menu.getTarget() instanceof IActionHost host) {
                Object target = menu.getTarget();
                BlockEntity entity = blockEntity(target);
                IGridNode node = host.getActionableNode();
                if (entity != null && node != null && validLocation(player, entity)) {
                    IGrid grid = node.getGrid();
                    // A new Anchor, with empty job tracking and cleared flags, replaces the old
                    // one only when the node or its grid changed.
                    if (current == null || current.node != node || current.grid != grid) {
                        current = new Anchor(entity, target, node, grid, player.level().getGameTime());
                        ANCHORS.put(player.getUUID(), current);
                    }
                    // Having the menu open renews the authorization window on every call.
                    current.authorizedAt = player.level().getGameTime();
                }
            }
            // Re-read because the branch above may have stored a new anchor, and a player without
            // a qualifying menu may still have an older one.
            current = ANCHORS.get(player.getUUID());
            if (current == null) {
                return;
            }
            // The node's owning player keeps the anchor alive without a menu, as long as the
            // target still passes validTarget from where they stand.
            if (player.getUUID().equals(current.node.getOwningPlayerProfileId())
                    && validTarget(player, current)) {
                current.authorizedAt = player.level().getGameTime();
            }
            // Anyone else loses the anchor 1200 ticks after last having the menu open, or as soon
            // as the target becomes invalid.
            if (!validAnchor(player, current)) {
                ANCHORS.remove(player.getUUID());
                return;
            }
            // Job observation is throttled to one call per five player ticks and runs only while
            // the player may currently read the grid.
            if (player.tickCount % 5 == 0 && accessibleNow(player, current)) {
                observeJobs(current);
            }
        } catch (RuntimeException | LinkageError ignored) {
            ANCHORS.remove(player.getUUID());
        }
    }

    /**
     * Checks run in a fixed order: no anchor gives no_access, an expired or invalid anchor is
     * removed and gives stale, and a lack of current access gives denied.
     */
    public static AeInspection inspect(ServerPlayer player) {
        assertServerThread(player);
        observe(player);
        Anchor anchor = ANCHORS.get(player.getUUID());
        if (anchor == null) {
            return AeInspection.unavailable("no_access", "ae.open_menu");
        }
        if (!validAnchor(player, anchor)) {
            ANCHORS.remove(player.getUUID());
            return AeInspection.unavailable("stale", "ae.reopen_menu");
        }
        // Denied leaves the anchor in place, so reopening the menu before it expires restores
        // access without losing job tracking.
        if (!accessibleNow(player, anchor)) {
            return AeInspection.unavailable("denied", "ae.owner_required_after_close");
        }
        try {
            return read(anchor);
        } catch (RuntimeException | LinkageError ignored) {
            ANCHORS.remove(player.getUUID());
            return AeInspection.unavailable("error", "ae.inspection_unavailable");
        }
    }

    public static void forget(UUID playerId) {
        ANCHORS.remove(playerId);
    }

    public static void clear() {
        ANCHORS.clear();
    }

    private static AeInspection read(Anchor anchor) {
        IGrid grid = anchor.grid;
        LinkedHashMap<String, Long> counts = new LinkedHashMap<>();
        LinkedHashSet<String> facts = new LinkedHashSet<>();
        LinkedHashSet<String> completed = new LinkedHashSet<>();
        LinkedHashMap<String, Long> metrics = new LinkedHashMap<>();
        boolean countsComplete = true;
        int examinedKeys = 0;
        // Several storage keys can map to the same registry id, so their amounts are merged with
        // saturatedAdd instead of overwriting each other.
        for (Object2LongMap.Entry<AEKey> entry : grid.getStorageService().getCachedInventory()) {
            // Pre-increment means the 4097th entry triggers the break, so at most 4096 entries are
            // examined.
            if (++examinedKeys > MAX_KEYS) {
                countsComplete = false;
                break;
            }
            if (entry.getKey() instanceof AEItemKey item && entry.getLongValue() > 0) {
                String id = BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
                counts.merge(id, entry.getLongValue(), AeInspector::saturatedAdd);
            }
        }
        metrics.put("counts_complete", countsComplete ? 1L : 0L);
        metrics.put("distinct_items", (long) counts.size());
        if (!countsComplete) {
            facts.add("ae.inventory_truncated");
        }

        IEnergyService energy = grid.getEnergyService();
        boolean powered = energy.isNetworkPowered();
        boolean booting = grid.getPathingService().isNetworkBooting();
        metrics.put("powered", powered ? 1L : 0L);
        metrics.put("booting", booting ? 1L : 0L);
        metrics.put("stored_ae", nonnegativeRounded(energy.getStoredPower()));
        // Scaling by 1000 keeps three decimals in a long, for example 2.5 AE/t becomes 2500.
        metrics.put("average_in_milli_ae", nonnegativeRounded(energy.getAvgPowerInjection() * 1000.0));
        metrics.put("average_out_milli_ae", nonnegativeRounded(energy.getAvgPowerUsage() * 1000.0));
        metrics.put("nodes", (long) grid.size());
        metrics.put("channels", (long) grid.getPathingService().getUsedChannels());
        if (!powered) {
            facts.add("ae.no_power");
        }
        if (booting) {
            facts.add("ae.booting");
        }
        if (grid.getPathingService().getControllerState() == ControllerState.CONTROLLER_CONFLICT) {
            facts.add("ae.controller_conflict");
        }
        if (powered && anchor.node.isActive()) {
            completed.add("power_ready");
        }

        int nodeCount = 0;
        int channelFailures = 0;
        int terminals = 0;
        int storageBuses = 0;
        int importBuses = 0;
        int providers = 0;
        int providerBusy = 0;
        int patternCount = 0;
        long bufferedReturns = 0;
        boolean nodesComplete = true;
        // Identity sets make each owner and each provider count once even when several nodes lead
        // to the same object.
        Set<Object> owners = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<ICraftingProvider> seenProviders = Collections.newSetFromMap(new IdentityHashMap<>());
        for (IGridNode node : grid.getNodes()) {
            if (++nodeCount > MAX_NODES) {
                nodesComplete = false;
                break;
            }
            // Counted before the active check, so inactive nodes missing channels still show up as
            // failures.
            if (!node.meetsChannelRequirements()) {
                channelFailures++;
            }
            // Inactive nodes are skipped for the owner and provider counts below.
            if (!node.isActive()) {
                continue;
            }
            Object owner = node.getOwner();
            if (owners.add(owner)) {
                if (owner instanceof ITerminalHost) {
                    terminals++;
                }
                AEItemKey visual = node.getVisualRepresentation();
                // An empty id for nodes with no visual representation fails both bus comparisons
                // instead of calling the registry with null.
                String id = visual == null ? "" : BuiltInRegistries.ITEM.getKey(visual.getItem()).toString();
                if (id.equals("ae2:storage_bus")) {
                    storageBuses++;
                }
                if (id.equals("ae2:import_bus")) {
                    importBuses++;
                }
                if (owner instanceof PatternProviderLogicHost providerHost) {
                    PatternProviderReturnInventory returns = providerHost.getLogic().getReturnInv();
                    // Only item keys in the return inventory are summed; negative amounts are
                    // clamped to zero.
                    for (int slot = 0; slot < returns.size(); slot++) {
                        if (returns.getKey(slot) instanceof AEItemKey) {
                            bufferedReturns = saturatedAdd(bufferedReturns, Math.max(0L, returns.getAmount(slot)));
                        }
                    }
                }
            }
            ICraftingProvider provider = node.getService(ICraftingProvider.class);
            if (provider != null && seenProviders.add(provider)) {
                providers++;
                if (provider.isBusy()) {
                    providerBusy++;
                }
                patternCount += provider.getAvailablePatterns().size();
            }
        }
        metrics.put("nodes_complete", nodesComplete ? 1L : 0L);
        metrics.put("channel_failures", (long) channelFailures);
        metrics.put("terminals", (long) terminals);
        metrics.put("storage_buses", (long) storageBuses);
        metrics.put("import_buses", (long) importBuses);
        metrics.put("providers", (long) providers);
        metrics.put("busy_providers", (long) providerBusy);
        metrics.put("patterns", (long) patternCount);
        metrics.put("buffered_return_items", bufferedReturns);
        if (!nodesComplete) {
            facts.add("ae.network_truncated");
        }
        if (channelFailures > 0) {
            facts.add("ae.channel_shortage");
        }
        // Suppressed when the node scan was truncated, because unexamined nodes might still hold a
        // terminal or patterns.
        if (terminals == 0 && nodesComplete) {
            facts.add("ae.no_terminal");
        }
        if (counts.isEmpty()) {
            facts.add("ae.no_visible_items");
        }
        if (patternCount == 0 && nodesComplete) {
            facts.add("ae.no_patterns");
        }
        if (providerBusy > 0) {
            facts.add("ae.provider_busy");
        }
        if (bufferedReturns > 0) {
            facts.add("ae.return_buffered");
        }
        // Network and storage milestones need power, a finished boot, at least one terminal and at
        // least one visible item.
        if (powered && !booting && terminals > 0 && !counts.isEmpty()) {
            completed.add("network_ready");
            completed.add("storage_link");
        }

        int cpuCount = 0;
        int busyCpus = 0;
        int waitingTypes = 0;
        long waitingItems = 0;
        boolean cpusComplete = true;
        for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
            if (++cpuCount > MAX_CPUS) {
                cpusComplete = false;
                break;
            }
            if (cpu.isBusy()) {
                busyCpus++;
            }
            // Only CraftingCPUCluster exposes crafting logic; other CPU types count only toward
            // busy_cpus.
            if (cpu instanceof CraftingCPUCluster cluster) {
                if (cluster.craftingLogic.isCantStoreItems()) {
                    facts.add("ae.cpu_cannot_store");
                }
                if (cluster.craftingLogic.isJobSuspended()) {
                    facts.add("ae.job_suspended");
                }
                // The waiting keys are collected first, then only item keys add to the type count
                // and the saturated item total.
                Set<AEKey> waiting = new LinkedHashSet<>();
                cluster.craftingLogic.getAllWaitingFor(waiting);
                for (AEKey key : waiting) {
                    if (key instanceof AEItemKey) {
                        waitingTypes++;
                        waitingItems = saturatedAdd(waitingItems, cluster.craftingLogic.getWaitingFor(key));
                    }
                }
            }
        }
        // After truncation cpuCount is 257, so the minimum keeps the reported count at the 256
        // actually examined.
        metrics.put("cpus", (long) Math.min(cpuCount, MAX_CPUS));
        metrics.put("busy_cpus", (long) busyCpus);
        metrics.put("cpus_complete", cpusComplete ? 1L : 0L);
        metrics.put("waiting_types", (long) waitingTypes);
        metrics.put("waiting_items", waitingItems);
        if (cpuCount == 0) {
            facts.add("ae.no_cpu");
        }
        if (!cpusComplete) {
            facts.add("ae.cpus_truncated");
        }
        if (grid.getCraftingService().isRequestingAny()) {
            facts.add("ae.waiting_outputs");
        }

        // Advances job tracking so the job facts below reflect the grid as it is now, not as of
        // the last throttled observe.
        observeJobs(anchor);
        if (anchor.canceledGlassJob) {
            facts.add("ae.job_canceled");
        }
        if (anchor.awaitingStoredOutput) {
            facts.add("ae.job_output_buffered");
        }
        // completedGlassJob stays set on the anchor, so once a glass job is confirmed these
        // milestones are reported until a new anchor replaces it.
        if (anchor.completedGlassJob) {
            facts.add("ae.job_completed");
            completed.add("return_path");
            completed.add("first_job");
        } else {
            facts.add(anchor.jobs.isEmpty() ? "ae.glass_job_unobserved" : "ae.glass_job_observing");
        }

        return new AeInspection(
                "ready",
                counts,
                completed,
                new ArrayList<>(facts),
                metrics
        );
    }

    /**
     * Runs in two phases: first resolve or drop jobs already tracked, then register glass jobs
     * running on busy CPU clusters.
     */
    private static void observeJobs(Anchor anchor) {
        // Absent glass yields the map's default value, which is clamped to no less than 0.
        long glassCount = Math.max(0, anchor.grid.getStorageService()
                .getCachedInventory()
                .get(AEItemKey.of(Items.GLASS)));
        // Reset on each call and set again only while a finished job's output has not yet reached
        // storage.
        anchor.awaitingStoredOutput = false;
        anchor.jobs.entrySet().removeIf(entry -> {
            ObservedJob job = entry.getValue();
            ICraftingLink link = job.link;
            // A canceled link sets the canceled flag and stops tracking that job.
            if (link.isCanceled()) {
                anchor.canceledGlassJob = true;
                return true;
            }
            boolean finished = link.isDone();
            if (!finished) {
                // A standalone link also counts as finished once its CPU is still alive on this
                // grid but its last link is missing or belongs to a different crafting id, meaning
                // the CPU has moved on.
                finished = link.isStandalone()
                        && !job.cpu.isDestroyed()
                        && job.cpu.isActive()
                        && job.cpu.getGrid() == anchor.grid
                        && (job.cpu.craftingLogic.getLastLink() == null
                        || !job.cpu.craftingLogic.getLastLink().getCraftingID().equals(link.getCraftingID()));
            }
            if (!finished) {
                return false;
            }
            // With baseline 10 and expected 64, stored glass of 80 gives 70 ≥ 64 and completes the
            // job; at 60 the job stays tracked as awaiting output. The first test skips the
            // subtraction when stock fell below the baseline.
            if (glassCount >= job.baseline && glassCount - job.baseline >= job.expected) {
                anchor.completedGlassJob = true;
                // A later success clears the canceled fact left by an earlier job.
                anchor.canceledGlassJob = false;
                return true;
            }
            anchor.awaitingStoredOutput = true;
            return false;
        });
        int examined = 0;
        for (ICraftingCPU cpu : anchor.grid.getCraftingService().getCpus()) {
            if (++examined > MAX_CPUS) {
                break;
            }
            if (!(cpu instanceof CraftingCPUCluster cluster) || !cpu.isBusy()) {
                continue;
            }
            CraftingJobStatus status = cpu.getJobStatus();
            // Only jobs whose final output is the glass item are tracked.
            if (status == null || !(status.crafting().what() instanceof AEItemKey item)
                    || !BuiltInRegistries.ITEM.getKey(item.getItem()).toString().equals("minecraft:glass")) {
                continue;
            }
            ICraftingLink link = cluster.craftingLogic.getLastLink();
            // putIfAbsent keeps the baseline taken when a job was first seen, so later calls
            // cannot move it; MAX_JOBS caps how many jobs are tracked.
            if (link == null || link.isCanceled() || link.isDone() || anchor.jobs.size() >= MAX_JOBS) {
                continue;
            }
            anchor.jobs.putIfAbsent(
                    link.getCraftingID(),
                    new ObservedJob(link, cluster, glassCount, Math.max(1L, status.crafting().amount()))
            );
        }
    }

    /**
     * A negative elapsed time, for a game time earlier than authorizedAt, is rejected as well.
     */
    private static boolean validAnchor(ServerPlayer player, Anchor anchor) {
        long elapsed = player.level().getGameTime() - anchor.authorizedAt;
        return elapsed >= 0 && elapsed <= ACCESS_TICKS && validTarget(player, anchor);
    }

    /**
     * The target must still be in place, expose the same node, still be mounted on its side if it
     * is a part, and that node must remain on the same non-empty grid.
     */
    private static boolean validTarget(ServerPlayer player, Anchor anchor) {
        if (!validLocation(player, anchor.entity)) {
            return false;
        }
        if (!(anchor.target instanceof IActionHost host) || host.getActionableNode() != anchor.node) {
            return false;
        }
        if (anchor.target instanceof AEBasePart part
                && part.getHost().getPart(part.getSide()) != part) {
            return false;
        }
        return anchor.node.getGrid() == anchor.grid && !anchor.grid.isEmpty();
    }

    /**
     * Access comes either from a valid open menu on the anchored target or from owning the
     * anchored node.
     */
    private static boolean accessibleNow(ServerPlayer player, Anchor anchor) {
        if (player.containerMenu instanceof AEBaseMenu menu
                && menu.isValidMenu()
                && menu.stillValid(player)
                && menu.getTarget() == anchor.target) {
            return true;
        }
        return player.getUUID().equals(anchor.node.getOwningPlayerProfileId());
    }

    /**
     * Also fails when the level now holds a different block entity at that position, so a replaced
     * block cannot inherit the anchor.
     */
    private static boolean validLocation(ServerPlayer player, BlockEntity entity) {
        if (entity.isRemoved() || entity.getLevel() != player.serverLevel()) {
            return false;
        }
        BlockPos pos = entity.getBlockPos();
        return player.level().hasChunkAt(pos)
                && player.distanceToSqr(pos.getCenter()) <= MAX_DISTANCE_SQUARED
                && player.level().mayInteract(player, pos)
                && player.level().getBlockEntity(pos) == entity;
    }

    /**
     * Returns null for targets that are neither a block entity nor a part, which makes observe
     * skip creating an anchor.
     */
    private static BlockEntity blockEntity(Object target) {
        if (target instanceof BlockEntity entity) {
            return entity;
        }
        if (target instanceof AEBasePart part) {
            return part.getBlockEntity();
        }
        return null;
    }

    /**
     * Caps at Long.MAX_VALUE when the sum would exceed it; callers pass non-negative counts, for
     * example MAX_VALUE - 5 plus 10 gives MAX_VALUE.
     */
    private static long saturatedAdd(long first, long second) {
        return first > Long.MAX_VALUE - second ? Long.MAX_VALUE : first + second;
    }

    /**
     * NaN, infinite and negative values become 0; otherwise the value is rounded, so 12.6 becomes
     * 13.
     */
    private static long nonnegativeRounded(double value) {
        return Double.isFinite(value) ? Math.max(0, Math.round(value)) : 0;
    }

    private static void assertServerThread(ServerPlayer player) {
        if (player.getServer() == null || !player.getServer().isSameThread()) {
            throw new IllegalStateException("AE diagnostics must run on the server thread");
        }
    }

    /**
     * Captured per player by observe; entity, target, node and grid are fixed, and only
     * authorization time and job state change afterwards.
     */
    private static final class Anchor {
        final BlockEntity entity;
        final Object target;
        final IGridNode node;
        final IGrid grid;
        /**
         * Tracked glass jobs keyed by crafting id, in the order they were first seen.
         */
        final Map<UUID, ObservedJob> jobs = new LinkedHashMap<>();
        long authorizedAt;
        /**
         * Sticky job outcome flags read by read; only a new Anchor resets them, apart from success
         * clearing the canceled flag.
         */
        boolean completedGlassJob;
        boolean canceledGlassJob;
        boolean awaitingStoredOutput;

        Anchor(BlockEntity entity, Object target, IGridNode node, IGrid grid, long authorizedAt) {
            this.entity = entity;
            this.target = target;
            this.node = node;
            this.grid = grid;
            this.authorizedAt = authorizedAt;
        }
    }

    /**
     * baseline is the stored glass count when the job was first seen, and expected is the job's
     * requested amount, at least 1.
     */
    private record ObservedJob(
            ICraftingLink link,
            CraftingCPUCluster cpu,
            long baseline,
            long expected
    ) {}
}
