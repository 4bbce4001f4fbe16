// Stand-in for Minecraft's Bootstrap: registers the vanilla blocks and items of standin/vanilla.txt (Minecraft is not served by any registry).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class Bootstrap {
    private static final Pattern UNSTACKABLE = Pattern.compile(".*(_pickaxe|_axe|_shovel|_hoe|_sword|_stew|_soup|shulker_box)");
    private static final Map<String, BaseEntityBlock.MenuFactory> MENUS = Map.of("chest", ChestMenu::new,
            "hopper", HopperMenu::new, "shulker_box", ShulkerBoxMenu::new, "dispenser", DispenserMenu::new,
            "brewing_stand", BrewingStandMenu::new);

    /** Run once, by BuiltInRegistries. */
    public static void bootStrap() {
        // There is no run-once guard here, so a second call fails on duplicate registration;
        // Minecraft's bootStrap returns at once when it has already run.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Bootstrap.class.getResourceAsStream("/standin/vanilla.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] words = line.split(" ");
                if (words[0].equals("block")) {
                    Block block = block(words);
                    Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(words[1]), block);
                    // Every non-liquid block gets a same-named item here; in Minecraft some
                    // blocks, such as wall torches, have none.
                    if (block.kind != Block.Kind.LIQUID) register(words[1], new BlockItem(block, stackSize(words[1])));
                } else if (words[0].equals("item")) {
                    Arrays.stream(words).skip(1).forEach(id -> register(id, new Item(stackSize(id))));
                }
            }
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
        // Their registrations run on first use; this makes sure that happened (values may still be
        // null here when one of them started this bootstrap).
        Objects.hash(DataComponents.CONTAINER, RecipeType.CRAFTING, RecipeType.SMELTING);
    }

    private static void register(String id, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    /**
     * Any id outside UNSTACKABLE stacks to 64 here; in Minecraft some items, such as eggs and
     * ender pearls, stack to 16.
     */
    private static int stackSize(String id) { return UNSTACKABLE.matcher(id).matches() ? 1 : 64; }

    private static Block block(String[] words) {
        String kind = words.length > 2 ? words[2] : "";
        boolean kindGiven = kind.matches("air|liquid|replaceable|furnace|\\d+:\\w+");
        Property<?>[] properties = Arrays.stream(words).skip(kindGiven ? 3 : 2).map(Bootstrap::property).toArray(Property<?>[]::new);
        if (!kindGiven) return new Block(properties);
        return switch (kind) {
            case "air" -> new Block(Block.Kind.AIR, properties);
            case "liquid" -> new Block(Block.Kind.LIQUID, properties);
            case "replaceable" -> new Block(Block.Kind.REPLACEABLE, properties);
            case "furnace" -> new AbstractFurnaceBlock();
            default -> new BaseEntityBlock(Integer.parseInt(kind.split(":")[0]), MENUS.get(kind.split(":")[1]), properties);
        };
    }

    private static Property<?> property(String spec) {
        if (spec.equals("facing")) return AbstractFurnaceBlock.FACING;
        if (spec.equals("axis")) return Property.create("axis", "y", "x", "z");
        if (!spec.contains("=")) return Property.create(spec, false, true);
        String[] values = spec.substring(spec.indexOf('=') + 1).split(",");
        String name = spec.substring(0, spec.indexOf('='));
        Direction[] directions = Arrays.stream(values).map(Direction::byName).toArray(Direction[]::new);
        return Arrays.asList(directions).contains(null) ? Property.create(name, values) : Property.create(name, directions);
    }
}
