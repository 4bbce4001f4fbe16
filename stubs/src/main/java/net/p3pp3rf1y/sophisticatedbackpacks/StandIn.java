// Stand-in for Sophisticated Backpacks' mod entry (Sophisticated Backpacks is not served by any registry).
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackBlock;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;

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

    /** fill SLOT ITEM N: puts N of ITEM into the backpack in that inventory slot (its storage made on first use). */
    private static String fill(String[] words) {
        ItemStack backpack = Main.server().overworld().players().getFirst().getInventory().getItem(Integer.parseInt(words[1]));
        if (!(backpack.getItem() instanceof BlockItem item && item.getBlock() instanceof BackpackBlock)) {
            throw new IllegalArgumentException("No backpack in slot " + words[1]);
        }
        Item added = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2]));
        ItemStack left = BackpackWrapper.fromStack(backpack).getInventoryHandler()
                .insertItem(new ItemStack(added, Integer.parseInt(words[3])));
        return "filled backpack " + backpack.get(BackpackWrapper.STORAGE_UUID) + " with " + words[3] + " " + added
                + (left.isEmpty() ? "" : ", " + left.getCount() + " did not fit");
    }
}
