/*
 * Builds per-player inspection reports for guide steps on the server. Event listeners keep one
 * Session per player UUID, which holds the latest container observation that sampled external
 * slots. The session is refreshed every tenth player tick while a non-inventory menu is open, and
 * again when a menu closes. A client request is checked, rate-limited, turned into a report by
 * inspect, serialized with Gson and sent back. Sessions are dropped on logout or dimension change
 * and cleared on server stop, and AE2 state is forgotten with them when that mod is loaded.
 */
package dev.nextstep.inspection;

import com.google.gson.Gson;

import dev.nextstep.inspection.ae.AeInspection;
import dev.nextstep.inspection.ae.AeInspector;
import dev.nextstep.inspection.inventory.InventoryInspector;
import dev.nextstep.inspection.inventory.MachineInspector;
import dev.nextstep.inspection.recipe.RecipeInspector;
import dev.nextstep.inspection.recipe.RecipeReport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class InspectionService {
    private static final Gson JSON = new Gson();
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Measured in game ticks: a cached container observation is usable only if it was sampled at
     * most 1200 ticks before the report.
     */
    private static final int SNAPSHOT_LIFETIME = 1200;
    /**
     * Cap on stock rows in a report; when counts has more entries than this, the report's
     * truncation flag becomes true.
     */
    private static final int MAX_STOCK_ROWS = 96;
    /**
     * Stops repeated register calls from adding every listener a second time.
     */
    private static boolean registered;

    private InspectionService() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(InspectionService::tick);
        NeoForge.EVENT_BUS.addListener(InspectionService::closed);
        NeoForge.EVENT_BUS.addListener(InspectionService::logout);
        NeoForge.EVENT_BUS.addListener(InspectionService::dimensionChanged);
        NeoForge.EVENT_BUS.addListener(InspectionService::stopped);
    }

    private static boolean ae() {
        return ModList.get().isLoaded("ae2");
    }

    /**
     * Players are served only when their connection advertises the response channel, so clients
     * without it get no sampling and no replies.
     */
    private static boolean enabled(ServerPlayer player) {
        return player.connection.hasChannel(InspectionNetwork.Response.TYPE);
    }

    /**
     * Replaces the session when the player's current dimension id differs from the stored one, and
     * forgets AE state so network data does not carry across dimensions.
     */
    private static Session session(ServerPlayer player) {
        String dimension = player.level().dimension().location().toString();
        Session session = SESSIONS.get(player.getUUID());
        if (session == null || !dimension.equals(session.dimension)) {
            if (ae()) {
                AeInspector.forget(player.getUUID());
            }
            session = new Session(dimension);
            SESSIONS.put(player.getUUID(), session);
        }
        return session;
    }

    private static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !enabled(player)) {
            return;
        }
        // The session is resolved before the tick throttle, so a dimension change is noticed on
        // the very next tick.
        Session state = session(player);
        if (player.tickCount % 10 != 0) {
            return;
        }
        if (ae()) {
            AeInspector.observe(player);
        }
        // The player's own inventory menu has no external slots worth sampling.
        if (player.containerMenu != player.inventoryMenu) {
            capture(player, player.containerMenu, state);
        }
    }

    private static void closed(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !enabled(player)) {
            return;
        }
        if (ae()) {
            AeInspector.observe(player);
        }
        // Sampling once more on close keeps the snapshot matching the container as the player left
        // it.
        capture(player, event.getContainer(), session(player));
    }

    private static void capture(ServerPlayer player, AbstractContainerMenu menu, Session state) {
        InventoryInspector.Observation observed = InventoryInspector.inspect(player, menu);
        // An observation without external slots leaves the previous snapshot alone, so the last
        // container stays available after walking away.
        if (observed.externalSampled()) {
            state.container = observed;
        }
    }

    private static void forget(UUID player) {
        SESSIONS.remove(player);
        if (ae()) {
            AeInspector.forget(player);
        }
    }

    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        forget(event.getEntity().getUUID());
    }

    private static void dimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        forget(event.getEntity().getUUID());
    }

    private static void stopped(ServerStoppedEvent event) {
        SESSIONS.clear();
        if (ae()) {
            AeInspector.clear();
        }
    }

    public static void request(ServerPlayer player, InspectionNetwork.Request request) {
        if (!enabled(player) || InspectionProfile.target(request.stepId()) == null
                || !Set.of("auto", "carried", "container", "me").contains(request.scope())) {
            return;
        }
        Session state = session(player);
        long tick = player.serverLevel().getGameTime();
        // Requests less than 10 game ticks after the last accepted one are dropped. The initial
        // Long.MIN_VALUE / 2 lets the first request pass without the subtraction overflowing.
        if (tick - state.lastRequest < 10L) {
            return;
        }
        state.lastRequest = tick;
        try {
            InspectionReport report = inspect(player, request.sequence(), request.stepId(), request.scope());
            String json = JSON.toJson(report);
            // Reports over MAX_RESPONSE characters of JSON are never sent.
            if (json.length() <= InspectionNetwork.MAX_RESPONSE) {
                PacketDistributor.sendToPlayer(player, new InspectionNetwork.Response(json));
            }
        } catch (RuntimeException | LinkageError failure) {
            System.getLogger("nextstep").log(System.Logger.Level.WARNING, "Inspection unavailable for requested step", failure);
        }
    }

    /**
     * Throws for an unknown step id. Chooses a scope and fills counts and notes from it, then
     * derives completeness, checked steps, machine and network views, a recipe report and sorted
     * stock rows.
     */
    public static InspectionReport inspect(ServerPlayer player, int sequence, String stepId, String requestedScope) {
        InspectionProfile.Target target = InspectionProfile.target(stepId);
        if (target == null) {
            throw new IllegalArgumentException("Unknown guide target");
        }
        Session state = session(player);
        long now = player.serverLevel().getGameTime();
        InventoryInspector.Observation inventory = InventoryInspector.inspect(player);
        if (inventory.externalSampled()) {
            state.container = inventory;
        }
        AeInspection network = ae() ? AeInspector.inspect(player) : null;
        boolean meAvailable = network != null && network.status().equals("ready");
        boolean containerAvailable = state.container != null
                && now - state.container.sampledGameTime() <= SNAPSHOT_LIFETIME;
        // Auto picks "me" when the AE network is ready, otherwise "container" if this observation
        // sampled external slots, otherwise "carried". For example, with AE2 absent and a chest
        // open, the scope is "container".
        String scope = requestedScope.equals("auto")
                ? meAvailable ? "me" : inventory.externalSampled() ? "container" : "carried"
                : requestedScope;
        Map<String, Long> counts = new LinkedHashMap<>();
        List<String> notes = new ArrayList<>(inventory.notes());
        String sourceState = "live";
        String label = "";
        long age = 0L;
        boolean complete = true;
        // Container scope reads the cached snapshot: carried plus external counts, merged with
        // saturating addition. An age above zero ticks marks the source as a snapshot.
        if (scope.equals("container") && containerAvailable) {
            InventoryInspector.Observation cached = state.container;
            counts.putAll(cached.carriedCounts());
            merge(counts, cached.externalCounts());
            notes.addAll(cached.notes());
            age = Math.max(0L, now - cached.sampledGameTime());
            label = cached.menuType();
            sourceState = age > 0L ? "snapshot" : "live";
        } else {
            counts.putAll(inventory.carriedCounts());
            // ME scope shows only network contents, and the report stays complete only if the
            // counts_complete metric equals 1.
            if (scope.equals("me") && meAvailable) {
                counts.clear();
                counts.putAll(network.itemCounts());
                notes.clear();
                notes.add("scope.me_only");
                complete &= network.metrics().getOrDefault("counts_complete", 0L) == 1L;
            } else if (!scope.equals("carried")) {
                sourceState = "unavailable";
                complete = false;
                notes.add(scope.equals("me") ? "scope.open_me" : "scope.open_container");
            }
        }
        // Any note containing one of these fragments marks the report incomplete, including notes
        // from the scope branch above.
        complete &= notes.stream().noneMatch(n -> n.contains("truncat") || n.contains("unsupported") || n.contains("error")
                || n.contains("limit") || n.contains("unavailable") || n.contains("read_failed")
                || n.contains("uninitialized") || n.contains("open_once"));
        Set<String> checked = new LinkedHashSet<>();
        // Checked steps use carried items plus a ready AE network, whatever the chosen scope; the
        // container snapshot never counts here.
        Map<String, Long> live = new LinkedHashMap<>(inventory.carriedCounts());
        if (meAvailable) {
            merge(live, network.itemCounts());
        }
        for (InspectionProfile.Target step : InspectionProfile.all()) {
            // A non-manual step counts as checked once any one of its items has a positive count.
            if (!step.manual() && step.items().stream().anyMatch(id -> live.getOrDefault(id, 0L) > 0L)) {
                checked.add(step.id());
            }
        }
        // Unlike the loop above, "presses" needs all four presses at once.
        if (List.of("ae2:logic_processor_press", "ae2:calculation_processor_press",
                "ae2:engineering_processor_press", "ae2:silicon_press").stream()
                .allMatch(id -> live.getOrDefault(id, 0L) > 0L)) {
            checked.add("presses");
        }
        if (network != null) {
            checked.addAll(network.completedSteps());
        }
        MachineInspector.MachineObservation machine = MachineInspector.inspect(player);
        // power_ready needs an active machine with positive energy capacity and a positive
        // progress total.
        if (machine.status().equals("active") && machine.energyCapacity() > 0L && machine.progressTotal() > 0) {
            checked.add("power_ready");
        }
        String position = machine.pos() == null ? "" : machine.pos().getX() + ", " + machine.pos().getY() + ", " + machine.pos().getZ();
        InspectionReport.Machine machineView = new InspectionReport.Machine(machine.blockId(), position,
                machine.energyStored(), machine.energyCapacity(), machine.status(), machine.progress(),
                machine.progressTotal(), machine.details());
        InspectionReport.Network networkView = network == null
                ? new InspectionReport.Network("absent", List.of("ae.not_installed"), Map.of())
                : new InspectionReport.Network(network.status(), network.facts(), network.metrics());
        // The target icon is parsed as the recipe output id and checked against the scoped counts.
        RecipeReport recipe = RecipeInspector.inspect(player.serverLevel(), ResourceLocation.parse(target.icon()), counts, complete);
        Set<String> relevant = new HashSet<>();
        recipe.plans().forEach(plan -> plan.ingredients().forEach(ingredient -> relevant.addAll(ingredient.alternatives())));
        // Keeps positive counts only. Items named in any recipe plan's alternatives sort first,
        // because false orders before true, then by id, up to 96 rows.
        List<InspectionReport.Stock> stocks = counts.entrySet().stream()
                .filter(e -> e.getValue() > 0L)
                .sorted(Comparator.comparing((Map.Entry<String, Long> e) -> !relevant.contains(e.getKey()))
                        .thenComparing(Map.Entry::getKey))
                .limit(MAX_STOCK_ROWS)
                .map(e -> new InspectionReport.Stock(e.getKey(), e.getValue()))
                .toList();
        // Total is a saturating sum over every counted entry.
        long total = 0L;
        for (long amount : counts.values()) {
            total = add(total, amount);
        }
        // Notes are deduplicated in order and capped at 32.
        return new InspectionReport(sequence, stepId, state.dimension, scope, sourceState, age, label, complete,
                counts.size(), total, stocks, counts.size() > stocks.size(),
                notes.stream().distinct().limit(32L).toList(),
                recipe, machineView, networkView, Set.copyOf(checked));
    }

    private static void merge(Map<String, Long> target, Map<String, Long> source) {
        source.forEach((id, count) -> target.merge(id, count, InspectionService::add));
    }

    /**
     * Saturating addition: a = Long.MAX_VALUE - 1 and b = 5 give Long.MAX_VALUE instead of
     * wrapping negative.
     */
    private static long add(long a, long b) {
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /**
     * Per-player state, recreated whenever the player's dimension changes.
     */
    private static final class Session {
        final String dimension;
        long lastRequest = Long.MIN_VALUE / 2L;
        InventoryInspector.Observation container;

        Session(String dimension) {
            this.dimension = dimension;
        }
    }
}
