/*
 * Keeps one server inspection report for the lesson the client is following and decides when to
 * ask for a new one. tick() runs on every client tick: it resets state when the world, connection
 * or dimension changes and follows GuideController's tracked lesson unless the details screen is
 * inspecting. It also folds the inventory, open container and looked-at block into a signature,
 * and sends a numbered Request when the cadence says one is due. receive() accepts a Response only
 * if it answers the latest request for the same target and dimension. GuideController reads
 * checkedSteps() as evidence and is told to refresh when a report arrives or expires.
 */
package dev.nextstep.client;

import com.google.gson.Gson;

import dev.nextstep.inspection.InspectionNetwork;
import dev.nextstep.inspection.InspectionReport;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Owns inspection timing and discards responses from stale targets or dimensions.
 */
public final class ClientInspection {
    private static final Gson JSON = new Gson();
    private static Object connection;
    private static Object level;
    private static String dimension = "";
    private static String target = "";
    private static String scope = "auto";
    /**
     * Cadence time at which the accepted report arrived; fresh() measures the report's age from
     * here.
     */
    private static long received;
    /**
     * Number of the last request sent; a reply carrying any other number answers an older request
     * and is dropped.
     */
    private static int sequence;
    private static int signature;
    private static int sampleTicks;
    private static InspectionCadence cadence = new InspectionCadence();
    private static InspectionReport report;
    /**
     * Freshness seen on the previous tick, so tick() can notice the moment the report expires.
     */
    private static boolean wasFresh;

    private ClientInspection() {
    }

    /** Registers the response receiver. */
    public static void register() {
        InspectionNetwork.receiver(ClientInspection::receive);
    }

    /** Selects the lesson to inspect and schedules a new round trip when it changes. */
    public static void select(String id) {
        if (!target.equals(id)) {
            target = id;
            cadence.changed();
        }
    }

    /** Schedules a new round trip. */
    public static void refresh() {
        cadence.changed();
    }

    /** Returns the player-selected evidence source scope. */
    public static String scope() {
        return scope;
    }

    /** Advances auto -> carried -> container -> ME and schedules a new round trip. */
    public static void cycleScope() {
        var scopes = List.of("auto", "carried", "container", "me");
        // An unrecognised scope has index -1 and so restarts at auto; after me, (3 + 1) % 4 = 0
        // wraps back to auto.
        scope = scopes.get((scopes.indexOf(scope) + 1) % scopes.size());
        cadence.changed();
    }

    /** Reports whether this session negotiated the inspection payload. */
    public static boolean supported() {
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        return listener != null && listener.hasChannel(InspectionNetwork.Request.TYPE);
    }

    /** Returns the authoritative report, or null when it does not match the current target. */
    public static InspectionReport report() {
        // Checks the context and target but not the age, so a report past the fresh() limit is
        // still returned here.
        return currentContext() && report != null && report.stepId().equals(target) ? report : null;
    }

    /** Reports whether the current server report is currently accepted. */
    public static boolean fresh() {
        return currentContext()
            && report != null
            && cadence.now() - received < 5_000_000_000L;
    }

    /** Returns passed checks only while the authoritative report is current. */
    public static Set<String> checkedSteps() {
        // fresh() has already proved that report is non-null, so the dereference cannot fail here.
        return fresh() ? report.checkedSteps() : Set.of();
    }

    private static boolean currentContext() {
        Minecraft mc = Minecraft.getInstance();
        // Level and connection are compared by identity with the objects captured in tick(), so
        // reconnecting or loading a new level counts as a new context even in the same dimension.
        return mc.player != null && mc.level != null
            && level == mc.level
            && connection == mc.getConnection()
            && dimension.equals(mc.level.dimension().location().toString());
    }

    /** Runs every client tick and defers pause-aware timing to the cadence. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Outside a world everything is cleared, including the target and scope; sequence is kept,
        // so later request numbers keep rising.
        if (mc.player == null || mc.level == null) {
            connection = null;
            level = null;
            dimension = "";
            report = null;
            target = "";
            scope = "auto";
            cadence = new InspectionCadence();
            wasFresh = false;
            return;
        }
        String current = mc.level.dimension().location().toString();
        // On a new connection, level or dimension, the report and timing are dropped but the
        // target is kept; sequence still rises, so replies from the old context cannot match.
        if (connection != mc.getConnection() || level != mc.level || !dimension.equals(current)) {
            connection = mc.getConnection();
            level = mc.level;
            dimension = current;
            report = null;
            scope = "auto";
            cadence = new InspectionCadence();
            sampleTicks = 0;
            wasFresh = false;
        }
        cadence.advance(System.nanoTime(), mc.isPaused());
        // Only the details screen in inspecting mode may pick its own target and scope; everywhere
        // else the tracked lesson is followed and a non-auto scope falls back to auto with a new
        // round trip.
        if (!(mc.screen instanceof GuideDetailsScreen details && details.inspecting())) {
            select(GuideController.INSTANCE.trackedLesson());
            if (!scope.equals("auto")) {
                scope = "auto";
                cadence.changed();
            }
        }
        // Every fifth tick a 31-based rolling hash is built from the open container id, each
        // slot's item and count, and the targeted block position; any difference schedules a new
        // round trip.
        if (++sampleTicks % 5 == 0) {
            int currentSignature = mc.player.containerMenu.containerId;
            var inventory = mc.player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                currentSignature = 31 * currentSignature + stack.getItem().hashCode();
                currentSignature = 31 * currentSignature + stack.getCount();
            }
            if (mc.hitResult instanceof BlockHitResult hit) {
                currentSignature = 31 * currentSignature + hit.getBlockPos().hashCode();
            }
            if (signature != currentSignature) {
                signature = currentSignature;
                cadence.changed();
            }
        }
        // A request needs a target, a server that negotiated the channel, no preview mode and a
        // due cadence; requested() is told before the send.
        if (!target.isEmpty() && supported()
            && !GuideController.INSTANCE.demo()
            && cadence.due()) {
            cadence.requested();
            PacketDistributor.sendToServer(new InspectionNetwork.Request(++sequence, target, scope));
        }
        // When the report expires, GuideController refreshes once so its evidence drops the
        // checked steps.
        if (wasFresh && !fresh()) {
            GuideController.INSTANCE.refresh();
        }
        wasFresh = fresh();
    }

    private static void receive(InspectionNetwork.Response response) {
        // Replies that arrive after a world, connection or dimension change are ignored outright.
        if (!currentContext()) {
            return;
        }
        try {
            InspectionReport value = JSON.fromJson(response.json(), InspectionReport.class);
            // Besides a matching sequence, step and dimension, the checked steps and stocks must
            // be present, since checkedSteps() hands the set out without a null check.
            if (value != null
                && value.sequence() == sequence
                && value.stepId().equals(target)
                && value.dimension().equals(dimension)
                && value.checkedSteps() != null
                && value.stocks() != null) {
                report = value;
                // Stamping the report with cadence time starts the freshness window;
                // GuideController then rebuilds its snapshot with the new checks.
                received = cadence.now();
                wasFresh = true;
                GuideController.INSTANCE.refresh();
            }
        } catch (RuntimeException failure) {
            // The response payload is external data; an invalid document must not
            // crash the next client tick.
            report = null;
            System.getLogger("nextstep").log(System.Logger.Level.WARNING,
                "Could not read inspection response", failure);
        }
    }
}
