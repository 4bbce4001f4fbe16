// Stand-in for AE2's mod entry (AE2 is not served by any registry).
package appeng;

import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.items.parts.PartItem;
import appeng.me.Grid;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.parts.AEBasePart;
import appeng.parts.reporting.TerminalPart;
import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Registers AE2's blocks, items and inscriber recipes, the typed words "part" and "ae2", and the grid tick. */
public final class StandIn {
    private static Block cableBus;

    public static void load() {
        block("controller", AEBaseBlockEntity::new);
        block("energy_acceptor", AEBaseBlockEntity::new);
        block("drive", DriveBlockEntity::new);
        block("pattern_provider", PatternProviderBlockEntity::new);
        block("crafting_unit", CraftingBlockEntity::new);
        block("inscriber", AEBaseBlockEntity::new);
        cableBus = Registry.register(BuiltInRegistries.BLOCK, id("cable_bus"), new AEBaseEntityBlock(CableBusBlockEntity::new));
        List.of("fluix_glass_cable", "fluix_covered_cable", "import_bus").forEach(id -> item(id, new PartItem(AEBasePart::new)));
        List.of("terminal", "crafting_terminal").forEach(id -> item(id, new PartItem(TerminalPart::new)));
        List.of("certus_quartz_crystal", "charged_certus_quartz_crystal", "fluix_crystal", "silicon",
                "printed_logic_processor", "printed_calculation_processor", "printed_engineering_processor",
                "printed_silicon", "logic_processor", "calculation_processor", "engineering_processor",
                "logic_processor_press", "calculation_processor_press", "engineering_processor_press", "silicon_press",
                "item_storage_cell_1k", "blank_pattern").forEach(id -> item(id, new Item()));
        inscribe("printed_logic_processor", "logic_processor_press", "minecraft:gold_ingot");
        inscribe("printed_calculation_processor", "calculation_processor_press", "ae2:certus_quartz_crystal");
        inscribe("printed_engineering_processor", "engineering_processor_press", "minecraft:diamond");
        inscribe("printed_silicon", "silicon_press", "ae2:silicon");
        for (String kind : List.of("logic", "calculation", "engineering")) {
            RecipeManager.add(new RecipeHolder<>(id("inscriber/" + kind + "_processor"), new InscriberRecipe(
                    Ingredient.of(Items.REDSTONE), new ItemStack(item("ae2:" + kind + "_processor")),
                    Ingredient.of(item("ae2:printed_" + kind + "_processor")), Ingredient.of(item("ae2:printed_silicon")),
                    InscriberProcessType.PRESS)));
        }
        Main.COMMANDS.put("part", StandIn::part);
        Main.COMMANDS.put("ae2", StandIn::ae2);
        // Grids tick here after each player tick, so they only advance while a player is present.
        // AE2 ticks its grids from the server tick instead.
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, Grid::tick);
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("ae2", path); }

    private static void block(String path, BiFunction<BlockPos, BlockState, BlockEntity> entity) {
        Block block = Registry.register(BuiltInRegistries.BLOCK, id(path), new AEBaseEntityBlock(entity));
        item(path, new BlockItem(block, 64));
    }

    private static void item(String path, Item item) { Registry.register(BuiltInRegistries.ITEM, id(path), item); }
    private static Item item(String id) { return BuiltInRegistries.ITEM.getOrThrow(id); }

    private static void inscribe(String output, String press, String middle) {
        RecipeManager.add(new RecipeHolder<>(id("inscriber/" + output), new InscriberRecipe(Ingredient.of(item(middle)),
                new ItemStack(item("ae2:" + output)), Ingredient.of(item("ae2:" + press)), Ingredient.EMPTY,
                InscriberProcessType.INSCRIBE)));
    }

    /** part X Y Z FACE PART: a cable goes in the centre (FACE center), any other part on a face. */
    private static String part(String[] words) {
        ServerLevel level = Main.server().overworld();
        BlockPos pos = Main.pos(words, 1);
        Direction face = words[4].equals("center") ? null : Direction.byName(words[4]);
        if (face == null && !words[4].equals("center")) throw new IllegalArgumentException("Unknown face " + words[4]);
        if (!(item(words[5]) instanceof PartItem part) || (face == null) != words[5].endsWith("_cable")) {
            throw new IllegalArgumentException(words[5] + " cannot go on " + words[4] + ": cables go in the center, parts on faces");
        }
        if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity)) {
            if (!level.getBlockState(pos).canBeReplaced()) {
                return "no cable bus at " + Main.text(pos) + " and no room for one";
            }
            level.setBlock(pos, cableBus.defaultBlockState(), 3);
        }
        ((CableBusBlockEntity) level.getBlockEntity(pos)).setPart(face, part, level.players().getFirst().getUUID());
        return "put " + words[5] + " on " + words[4] + " of the cable bus at " + Main.text(pos);
    }

    private static String ae2(String[] words) {
        ServerLevel level = Main.server().overworld();
        Grid grid = Grid.of(level);
        switch (words[1]) {
            case "store" -> {
                return grid.insert(AEItemKey.of(item(words[2])), Long.parseLong(words[3]))
                        ? "stored " + words[3] + " " + words[2] : "no active drive on the grid";
            }
            case "power" -> {
                if (grid.count("ae2:energy_acceptor") == 0) return "no energy acceptor on the grid";
                grid.setStoredPower(Double.parseDouble(words[2]));
                return "grid energy " + words[2] + " AE";
            }
            case "craft" -> {
                return craft(grid, AEItemKey.of(item(words[2])), Long.parseLong(words[3]), Long.parseLong(words[4]));
            }
            case "cancel" -> {
                int canceled = 0;
                for (ICraftingCPU cpu : grid.getCpus()) {
                    if (cpu.isBusy()) {
                        ((CraftingCPUCluster) cpu).craftingLogic.cancel();
                        canceled++;
                    }
                }
                return "canceled " + canceled + " job(s)";
            }
            case "patterns" -> {
                int count = Integer.parseInt(words[5]);
                if (count < 0 || count > 9) {
                    throw new IllegalArgumentException("A pattern provider holds 0 to 9 patterns");
                }
                List<ItemStack> patterns = provider(level, words).getLogic().patterns;
                patterns.clear();
                for (int i = 0; i < count; i++) patterns.add(new ItemStack(item("ae2:blank_pattern")));
                return "pattern provider at " + String.join(" ", words[2], words[3], words[4]) + " holds " + count + " pattern(s)";
            }
            case "return" -> {
                return provider(level, words).getLogic().getReturnInv().insert(AEItemKey.of(item(words[5])), Long.parseLong(words[6]))
                        ? "returned " + words[6] + " " + words[5] : "return inventory full";
            }
            default -> throw new IllegalArgumentException("Unknown ae2 command " + words[1]);
        }
    }

    /** Starts a job on the first free, active CPU, if an active pattern provider holds a pattern. */
    private static String craft(Grid grid, AEItemKey output, long amount, long ticks) {
        boolean patterns = false;
        for (IGridNode node : grid.getNodes()) {
            ICraftingProvider provider = node.getService(ICraftingProvider.class);
            patterns |= node.isActive() && provider != null && !provider.getAvailablePatterns().isEmpty();
        }
        if (!patterns) return "no active pattern provider with a pattern on the grid";
        for (ICraftingCPU cpu : grid.getCpus()) {
            if (cpu instanceof CraftingCPUCluster cluster && !cluster.isBusy() && cluster.isActive()) {
                // A job here is only a target stack and a tick count set on a free cluster. AE2
                // instead plans a job through the grid's crafting service and finishes it when its
                // patterns deliver the items.
                cluster.craftingLogic.start(new GenericStack(output, amount), ticks);
                return "crafting " + amount + " " + BuiltInRegistries.ITEM.getKey(output.getItem()) + " for " + ticks + " ticks";
            }
        }
        return "no free active crafting CPU";
    }

    private static PatternProviderBlockEntity provider(ServerLevel level, String[] words) {
        if (level.getBlockEntity(Main.pos(words, 2)) instanceof PatternProviderBlockEntity provider) return provider;
        throw new IllegalArgumentException("No pattern provider at " + String.join(" ", words[2], words[3], words[4]));
    }
}
