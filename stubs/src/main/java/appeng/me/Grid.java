// Stand-in for AE2's Grid and its services (AE2 is not served by any registry).
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The one grid of a level. Energy is stored AE, drawn by every node each tick; the network is powered
 * while any is left. After a node joins or leaves it boots for BOOT_TICKS. Channels: 8 without a
 * controller, 32 per controller; cables, controllers and energy acceptors need none. Items are stored
 * in the drives. It ticks with its level's players.
 */
public final class Grid implements IGrid, IStorageService, IEnergyService, IPathingService, ICraftingService {
    /**
     * Keyed by level, so every node in a level shares one grid here, unlike AE2, where a grid is
     * formed by nodes that are connected.
     */
    private static final Map<Level, Grid> GRIDS = new HashMap<>();
    /**
     * Booting lasts a fixed count of ticks here, whereas AE2 boots until its channel pathing
     * finishes.
     */
    private static final int BOOT_TICKS = 20;
    /**
     * Every node draws the same idle power here, unlike AE2, where each device has its own idle
     * draw.
     */
    private static final double IDLE_DRAW = 0.5;
    private final List<GridNode> nodes = new ArrayList<>();
    private double stored;
    private double injected;
    private double averageIn;
    private double averageOut;
    private int booting;
    private long lastTick = -1;

    public static Grid of(Level level) { return GRIDS.computeIfAbsent(level, key -> new Grid()); }

    /** Ticks the grid of a server player's level, once per game tick however many players tick. */
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Grid grid = of(player.serverLevel());
            if (grid.lastTick != player.serverLevel().getGameTime()) {
                grid.lastTick = player.serverLevel().getGameTime();
                grid.tick();
            }
        }
    }

    public GridNode join(Object owner, UUID player, ItemLike visual, Object service) {
        GridNode node = new GridNode(this, owner, player, AEItemKey.of(visual), service);
        nodes.add(node);
        booting = BOOT_TICKS;
        return node;
    }

    public void leave(GridNode node) {
        nodes.remove(node);
        booting = BOOT_TICKS;
    }

    private void tick() {
        booting = Math.max(0, booting - 1);
        double used = Math.min(stored, IDLE_DRAW * nodes.size());
        stored -= used;
        averageOut = (averageOut * 19 + used) / 20;
        averageIn = (averageIn * 19 + injected) / 20;
        injected = 0;
        for (GridNode node : List.copyOf(nodes)) {
            if (!node.isActive()) continue;
            if (node.getOwner() instanceof PatternProviderLogicHost host) host.getLogic().getReturnInv().returnTo(this);
            if (node.getOwner() instanceof CraftingBlockEntity unit) unit.cluster.craftingLogic.tick(this);
        }
    }

    boolean isActive(GridNode node) {
        return nodes.contains(node) && isNetworkPowered() && booting == 0 && hasChannel(node);
    }

    boolean hasChannel(GridNode node) {
        if (!needsChannel(node)) return true;
        int before = 0;
        for (GridNode other : nodes) {
            if (other == node) return before < channelCapacity();
            before += needsChannel(other) ? 1 : 0;
        }
        return false;
    }

    private static boolean needsChannel(GridNode node) {
        String id = node.id();
        return !id.equals("ae2:controller") && !id.equals("ae2:energy_acceptor") && !id.endsWith("_cable");
    }

    private int channelCapacity() {
        int controllers = count("ae2:controller");
        return controllers == 0 ? 8 : 32 * controllers;
    }

    public int count(String id) { return (int) nodes.stream().filter(node -> node.id().equals(id)).count(); }

    /** Puts items into the first active drive; false when no drive can take them. */
    public boolean insert(AEKey key, long amount) {
        // Drives take any amount here, unlike AE2, whose storage cells have limited capacity.
        for (GridNode node : nodes) {
            if (node.getOwner() instanceof DriveBlockEntity drive && node.isActive()) {
                drive.items.add(key, amount);
                return true;
            }
        }
        return false;
    }

    /** Sets the stored energy, as if the energy acceptors had filled or drained the network to it. */
    public void setStoredPower(double amount) {
        injected += Math.max(0, amount - stored);
        stored = amount;
    }

    @Override
    public IStorageService getStorageService() { return this; }

    @Override
    public IEnergyService getEnergyService() { return this; }

    @Override
    public IPathingService getPathingService() { return this; }

    @Override
    public ICraftingService getCraftingService() { return this; }

    @Override
    public Iterable<IGridNode> getNodes() { return List.copyOf(nodes); }

    @Override
    public int size() { return nodes.size(); }

    @Override
    public boolean isEmpty() { return nodes.isEmpty(); }

    @Override
    public KeyCounter getCachedInventory() {
        KeyCounter all = new KeyCounter();
        for (GridNode node : nodes) {
            if (node.getOwner() instanceof DriveBlockEntity drive && node.isActive()) all.addAll(drive.items);
        }
        return all;
    }

    @Override
    public boolean isNetworkPowered() { return stored > 0; }

    @Override
    public double getStoredPower() { return stored; }

    @Override
    public double getAvgPowerInjection() { return averageIn; }

    @Override
    public double getAvgPowerUsage() { return averageOut; }

    @Override
    public boolean isNetworkBooting() { return booting > 0; }

    @Override
    public int getUsedChannels() {
        return (int) Math.min(channelCapacity(), nodes.stream().filter(Grid::needsChannel).count());
    }

    @Override
    public ControllerState getControllerState() {
        // Never gives CONTROLLER_CONFLICT here, which AE2 reports for an invalid controller
        // layout.
        return count("ae2:controller") > 0 ? ControllerState.CONTROLLER_ONLINE : ControllerState.NO_CONTROLLER;
    }

    @Override
    public List<ICraftingCPU> getCpus() {
        List<ICraftingCPU> cpus = new ArrayList<>();
        for (GridNode node : nodes) {
            if (node.getOwner() instanceof CraftingBlockEntity unit) cpus.add(unit.cluster);
        }
        return cpus;
    }

    @Override
    public boolean isRequestingAny() { return getCpus().stream().anyMatch(ICraftingCPU::isBusy); }
}
