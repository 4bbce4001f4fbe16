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
    public static void load() {
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                ResourceLocation.fromNamespaceAndPath("sophisticatedcore", "storage_uuid"), BackpackWrapper.STORAGE_UUID);
        BackpackBlock block = new BackpackBlock();
        // Only the basic backpack is registered here; Sophisticated Backpacks also registers
        // copper, iron, gold, diamond and netherite tiers.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "backpack");
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, 1));
        Main.COMMANDS.put("fill", StandIn::fill);
    }

    /** fill SLOT ITEM N: into the backpack in that inventory slot (the game start fills shulker boxes). */
    private static String fill(String[] words) {
        ItemStack target = Main.server().overworld().players().getFirst().getInventory().getItem(Integer.parseInt(words[1]));
        ItemStack added = new ItemStack(BuiltInRegistries.ITEM.getOrThrow(words[2]), Integer.parseInt(words[3]));
        if (!(target.getItem() instanceof BlockItem item && item.getBlock() instanceof BackpackBlock)) {
            throw new IllegalArgumentException("No backpack or shulker box in slot " + words[1]);
        }
        ItemStack left = BackpackWrapper.fromStack(target).getInventoryHandler().insertItem(added);
        return "filled " + target.getItem() + " in slot " + words[1] + " with " + words[3] + " " + added.getItem()
                + (left.isEmpty() ? "" : ", " + left.getCount() + " did not fit");
    }
}
