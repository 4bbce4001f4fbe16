// Stand-in for Sophisticated Backpacks' mod entry (Sophisticated Backpacks is not served by any registry).
package net.p3pp3rf1y.sophisticatedbackpacks;

import java.util.stream.IntStream;

import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackBlock;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public final class StandIn {
    private StandIn() {
    }

    public static void load() {
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                ResourceLocation.fromNamespaceAndPath("sophisticatedcore", "storage_uuid"), BackpackWrapper.STORAGE_UUID);
        BackpackBlock block = new BackpackBlock();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "backpack");
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, 1));
        Main.COMMANDS.put("fill", StandIn::fill);
    }

    /**
     * fill SLOT ITEM N: puts N of ITEM into the backpack (its storage made on first use) or the
     * shulker box (its container contents, 27 slots) in that inventory slot.
     */
    private static String fill(String[] words) {
        ItemStack target = Main.server().overworld().players().getFirst().getInventory().getItem(Integer.parseInt(words[1]));
        ItemStack added = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2])), Integer.parseInt(words[3]));
        ItemStack left;
        if (target.getItem() instanceof BlockItem item && item.getBlock() instanceof BackpackBlock) {
            left = BackpackWrapper.fromStack(target).getInventoryHandler().insertItem(added);
        } else if (BuiltInRegistries.ITEM.getKey(target.getItem()).getPath().endsWith("shulker_box")) {
            InventoryHandler box = new InventoryHandler(27);
            ItemContainerContents contents = target.get(DataComponents.CONTAINER);
            if (contents != null) {
                contents.nonEmptyItems().forEach(box::insertItem);
            }
            left = box.insertItem(added);
            target.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(IntStream.range(0, 27).mapToObj(box::getItem).toList()));
        } else {
            throw new IllegalArgumentException("No backpack or shulker box in slot " + words[1]);
        }
        return "filled " + target + " with " + words[3] + " " + added.getItem()
                + (left.isEmpty() ? "" : ", " + left.getCount() + " did not fit");
    }
}
