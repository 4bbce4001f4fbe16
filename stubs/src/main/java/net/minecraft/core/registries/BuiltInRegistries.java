// Stand-in for Minecraft's BuiltInRegistries (Minecraft is not served by any registry).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>("air");
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>("air");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>();
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new Registry<>();

    static {
        // Touching this class runs the bootstrap here; Minecraft calls Bootstrap.bootStrap
        // separately.
        Bootstrap.bootStrap();
    }
}
