// Stand-in for Sophisticated Backpacks' mod entry (Sophisticated Backpacks is not served by any registry).
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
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

    /**
     * fill SLOT ITEM N: puts N of ITEM into the backpack (its storage made on first use) in that
     * inventory slot; the game start fills shulker boxes itself.
     */
    private static String fill(String[] words) {
        ItemStack target = Main.server().overworld().players().getFirst().getInventory().getItem(Integer.parseInt(words[1]));
        ItemStack added = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2])), Integer.parseInt(words[3]));
        ItemStack left;
        if (target.getItem() instanceof BlockItem item && item.getBlock() instanceof BackpackBlock) {
            left = BackpackWrapper.fromStack(target).getInventoryHandler().insertItem(added);
        } else {
            throw new IllegalArgumentException("No backpack or shulker box in slot " + words[1]);
        }
        return "filled " + target.getItem() + " in slot " + words[1] + " with " + words[3] + " " + added.getItem()
                + (left.isEmpty() ? "" : ", " + left.getCount() + " did not fit");
    }
}
