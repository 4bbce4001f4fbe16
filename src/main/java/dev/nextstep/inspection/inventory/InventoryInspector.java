/*
 * Counts items by registry id for a player, putting the player inventory and cursor stack into
 * carried counts and the item slots of an open vanilla block container or Sophisticated storage
 * menu into external counts. One Scan instance serves both passes, so its identity sets keep any
 * stack, handler or storage id from being counted twice across carried and external, and its slot
 * budget and notes span the whole inspection. Nested contents (container components, item
 * handlers, backpacks) are walked recursively, and the result is an immutable Observation with
 * diagnostic notes.
 */
package dev.nextstep.inspection.inventory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class InventoryInspector {

    /**
     * Top-level stacks are depth 0; a stack reached at depth 5 is still counted but its contents
     * are not opened.
     */
    private static final int MAX_DEPTH = 5;
    /**
     * Budget on visit calls for one whole inspection, including calls for empty or already-seen
     * stacks.
     */
    private static final int MAX_VISITED_SLOTS = 8192;

    private InventoryInspector() {
    }

    public record Observation(
            Map<String, Long> carriedCounts,
            Map<String, Long> externalCounts,
            int containerId,
            long sampledGameTime,
            String menuType,
            boolean externalSampled,
            List<String> notes) {

        /**
         * Map.copyOf and List.copyOf reject null keys, values and elements, so callers must not
         * pass nulls.
         */
        public Observation {
            carriedCounts = Map.copyOf(carriedCounts);
            externalCounts = Map.copyOf(externalCounts);
            notes = List.copyOf(notes);
        }

        /**
         * Sums both sides per id, e.g. carried stone 10 plus external stone 5 gives 15; Map.copyOf
         * gives no iteration order.
         */
        public Map<String, Long> counts() {
            Map<String, Long> merged = new LinkedHashMap<>(carriedCounts);
            externalCounts.forEach((id, count) -> merged.merge(id, count, Long::sum));
            return Map.copyOf(merged);
        }
    }

    public static Observation inspect(ServerPlayer player) {
        return inspect(player, player.containerMenu);
    }

    /**
     * The menu may differ from player.containerMenu, which the single-argument overload uses.
     */
    public static Observation inspect(ServerPlayer player, AbstractContainerMenu menu) {
        Scan scan = new Scan();
        Map<String, Long> carried = new LinkedHashMap<>();
        Map<String, Long> external = new LinkedHashMap<>();
        // Walks every index the player Inventory container reports, all at depth 0 into carried.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            scan.visit(player.getInventory().getItem(slot), carried, 0);
        }
        // The stack held on the cursor belongs to the player, so it is counted as carried.
        scan.visit(menu.getCarried(), carried, 0);
        String menuId = menu == player.inventoryMenu
                ? "minecraft:inventory"
                : menu.getClass().getSimpleName();
        boolean sampled = false;
        try {
            // The player's own inventory menu is never sampled as external, and a menu the player
            // can no longer use is skipped with externalSampled left false.
            if (menu != player.inventoryMenu && menu.stillValid(player)) {
                if (isKnownBlockInventory(menu)) {
                    sampled = true;
                    Map<Object, Set<Integer>> visited = new IdentityHashMap<>();
                    for (Slot slot : menu.slots) {
                        // Player inventory slots were already counted above; inactive, fake or
                        // non-pickup slots are not real reachable contents.
                        if (slot.container == player.getInventory() || !slot.isActive()
                                || slot.isFake() || !slot.mayPickup(player)) {
                            continue;
                        }
                        // Keyed by container identity plus container index, so two menu slots
                        // backed by the same container slot are scanned once.
                        if (visited.computeIfAbsent(slot.container, ignored -> new HashSet<>())
                                .add(slot.getContainerSlot())) {
                            scan.visit(slot.getItem(), external, 0);
                        }
                    }
                } else if (menu.getClass().getName().startsWith("net.p3pp3rf1y.sophisticated")) {
                    // False when the menu is not a Sophisticated storage menu or its block
                    // position is absent or unloaded.
                    sampled = scan.sophisticatedBlockMenu(menu, player, external);
                    if (!sampled) {
                        scan.notes.add("opened_menu_not_supported");
                    }
                } else {
                    scan.notes.add("opened_menu_not_supported");
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // A partial external read is discarded entirely, while carried counts stay valid.
            sampled = false;
            external.clear();
            scan.notes.add("opened_menu_read_failed");
        }
        // Curios slots are never scanned.
        scan.notes.add("curios_not_scanned");
        // Notes come from a LinkedHashSet, so each appears once in first-added order.
        return new Observation(carried, external, menu.containerId, player.serverLevel().getGameTime(), menuId,
                sampled, List.copyOf(scan.notes));
    }

    private static boolean isKnownBlockInventory(AbstractContainerMenu menu) {
        return menu instanceof ChestMenu || menu instanceof HopperMenu
                || menu instanceof ShulkerBoxMenu || menu instanceof DispenserMenu
                || menu instanceof AbstractFurnaceMenu || menu instanceof BrewingStandMenu;
    }

    private static final class Scan {
        private final Set<ItemStack> visitedStacks = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<IItemHandler> visitedHandlers = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<String> visitedStorageIds = new HashSet<>();
        private final Set<String> notes = new LinkedHashSet<>();
        private int visitedSlots;

        /**
         * Builds a storage id from the contents uuid, replaced by the linked group id when
         * present, and returns true without counting if that id was already seen, for instance via
         * a backpack already scanned this call.
         */
        private boolean sophisticatedBlockMenu(AbstractContainerMenu menu, ServerPlayer player,
                Map<String, Long> counts) throws ReflectiveOperationException {
            Class<?> base = Class.forName(
                    "net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase");
            if (!base.isInstance(menu)) {
                return false;
            }
            Optional<?> position = (Optional<?>) base.getMethod("getBlockPosition").invoke(menu);
            if (position.isEmpty() || !(position.get() instanceof BlockPos pos)
                    || !player.serverLevel().hasChunkAt(pos)) {
                return false;
            }
            Object wrapper = base.getMethod("getStorageWrapper").invoke(menu);
            Class<?> wrapperApi = Class.forName("net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper");
            Optional<?> uuid = (Optional<?>) wrapperApi.getMethod("getContentsUuid").invoke(wrapper);
            // With no uuid the id stays empty, and empty ids bypass the dedup check below.
            String storageId = uuid.map(value -> "sophisticated:uuid:" + value).orElse("");
            Class<?> linkedApi = Class.forName(
                    "net.p3pp3rf1y.sophisticatedcore.linkedstorage.ILinkedStorageEndpointProvider");
            if (linkedApi.isInstance(wrapper)) {
                Optional<?> linked = (Optional<?>) linkedApi.getMethod("getLinkedStorageEndpoint")
                        .invoke(wrapper);
                if (linked.isPresent()) {
                    storageId = "sophisticated:group:"
                            + linked.get().getClass().getMethod("groupId").invoke(linked.get());
                }
            }
            if (!storageId.isEmpty() && !visitedStorageIds.add(storageId)) {
                return true;
            }
            // Only slots the storage menu reports as storage inventory slots are counted.
            Method realSlot = base.getMethod("isStorageInventorySlot", int.class);
            for (int index = 0; index < menu.slots.size(); index++) {
                Slot slot = menu.slots.get(index);
                if ((Boolean) realSlot.invoke(menu, index) && !slot.isFake()
                        && slot.isActive() && slot.mayPickup(player)) {
                    visit(slot.getItem(), counts, 0);
                }
            }
            return true;
        }

        private void visit(ItemStack stack, Map<String, Long> counts, int depth) {
            // Checked before the empty test, so empty slots also spend budget; once exceeded,
            // every later call returns at once.
            if (++visitedSlots > MAX_VISITED_SLOTS) {
                notes.add("inventory_scan_limited");
                return;
            }
            // Identity dedup: the same ItemStack object reached twice counts once, while two equal
            // but distinct stacks both count.
            if (stack.isEmpty() || !visitedStacks.add(stack)) {
                return;
            }
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // Counted before the depth check, so the deepest reachable container is counted but
            // not opened.
            counts.merge(id, (long) stack.getCount(), Long::sum);
            if (depth >= MAX_DEPTH) {
                notes.add("inventory_depth_limited");
                return;
            }
            try {
                // Matches ids like sophisticatedbackpacks:iron_backpack; the return below keeps
                // backpacks out of the container and capability paths.
                if (id.startsWith("sophisticatedbackpacks:") && id.endsWith("backpack")) {
                    BackpackReader.View backpack = BackpackReader.read(stack);
                    if (!backpack.note().isEmpty()) {
                        notes.add(backpack.note());
                    }
                    // Backpacks sharing a storage id, such as two linked to one group, have their
                    // contents counted only once.
                    if (backpack.handler() != null && visitedStorageIds.add(backpack.storageId())) {
                        visitHandler(backpack.handler(), counts, depth + 1);
                    }
                    return;
                }
                // Vanilla container component, as on shulker box items; its non-empty items are
                // walked one level deeper.
                ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
                if (contents != null) {
                    for (ItemStack nested : contents.nonEmptyItems()) {
                        visit(nested, counts, depth + 1);
                    }
                    return;
                }
                // Fallback for any other item exposing an item handler capability.
                IItemHandler handler = stack.getCapability(Capabilities.ItemHandler.ITEM);
                if (handler != null) {
                    visitHandler(handler, counts, depth + 1);
                }
            } catch (RuntimeException | LinkageError failure) {
                notes.add("item_storage_read_failed");
            }
        }

        private void visitHandler(IItemHandler handler, Map<String, Long> counts, int depth) {
            // A handler reached again through another path is skipped entirely.
            if (!visitedHandlers.add(handler)) {
                return;
            }
            int slots = handler.getSlots();
            // Stops mid-handler once the budget is spent and records the limit note.
            for (int slot = 0; slot < slots && visitedSlots < MAX_VISITED_SLOTS; slot++) {
                visit(handler.getStackInSlot(slot), counts, depth);
            }
            if (visitedSlots >= MAX_VISITED_SLOTS) {
                notes.add("inventory_scan_limited");
            }
        }
    }

}
