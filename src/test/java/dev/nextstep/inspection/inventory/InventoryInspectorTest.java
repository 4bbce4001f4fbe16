package dev.nextstep.inspection.inventory;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** InventoryInspector's nested containers, identity dedupe, depth and slot budgets and open menus. */
class InventoryInspectorTest {
    private static IItemHandler handler;
    private static Item bag;
    private static ServerPlayer player;

    @BeforeAll
    static void world(@TempDir Path dir) {
        player = new ServerPlayer(new MinecraftServer(dir).overworld(), UUID.randomUUID());
        bag = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("t:bag"), new Item() {
            public <T> T getCapability(ItemStack stack, ItemCapability<T, Void> capability) {
                return capability.typeClass().cast(handler);
            }
        });
    }

    @BeforeEach
    void empty() {
        player.getInventory().clearContent();
        player.containerMenu = player.inventoryMenu;
    }

    private static ItemStack stack(String path, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(path)), count);
    }

    private static ItemStack box(ItemStack... contents) {
        var box = stack("shulker_box", 1);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(contents)));
        return box;
    }

    private static IItemHandler slots(int size, String path) {
        return new IItemHandler() {
            public int getSlots() {
                return size;
            }

            public ItemStack getStackInSlot(int slot) {
                return stack(path, 1);
            }
        };
    }

    @Test
    void countsNestedContainersOnceByIdentityWithinDepthAndSlotBudgets() {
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
        seen = InventoryInspector.inspect(player);
        assertEquals(Map.of("minecraft:shulker_box", 6L), seen.carriedCounts());
        assertTrue(seen.notes().contains("inventory_depth_limited"));
        handler = slots(9000, "stone");
        inventory.setItem(0, new ItemStack(bag));
        seen = InventoryInspector.inspect(player);
        assertEquals(8191L, seen.carriedCounts().get("minecraft:stone"));
        assertTrue(seen.notes().contains("inventory_scan_limited"));
    }

    @Test
    void readsSupportedOpenMenusOnly() {
        var level = player.serverLevel();
        var pos = new BlockPos(0, 64, 2);
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("chest")).defaultBlockState(), 3);
        ((Container) level.getBlockEntity(pos)).setItem(0, stack("dirt", 4));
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

    private static AbstractContainerMenu menu(boolean valid) {
        return new AbstractContainerMenu(9) {
            public boolean stillValid(Player player) {
                if (!valid) throw new IllegalStateException("gone");
                return true;
            }
        };
    }
}
