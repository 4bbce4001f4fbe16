// Stand-in for Mekanism's mod entry (Mekanism is not served by any registry).
package mekanism;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.tile.prefab.TileEntityProgressMachine;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class StandIn {
    public static void load() {
        Block infuser = new Block() {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new TileEntityProgressMachine(pos, state, 8000, 200);
            }
        };
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mekanism", "metallurgic_infuser");
        Registry.register(BuiltInRegistries.BLOCK, id, infuser);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(infuser, 64));
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mekanism", "osmium_ingot"), new Item());
        // Mekanism has no such command; this one writes a placed machine's fields directly,
        // bypassing its own logic.
        Main.COMMANDS.put("machine", StandIn::machine);
    }

    /**
     * machine X Y Z KEY=VALUE...: energy=FE, active=BOOL, redstone=BOOL (false: its redstone control
     * stops it), ticks=N, owner=self|none|NAME (an offline player's uuid), error=RECIPE_ERROR,... (empty
     * clears).
     */
    private static String machine(String[] words) {
        BlockPos pos = Main.pos(words, 1);
        if (!(Main.server().overworld().getBlockEntity(pos) instanceof TileEntityProgressMachine tile)) {
            throw new IllegalArgumentException("No Mekanism machine at " + pos);
        }
        for (String setting : Arrays.copyOfRange(words, 4, words.length)) {
            String key = setting.substring(0, setting.indexOf('='));
            String value = setting.substring(setting.indexOf('=') + 1);
            switch (key) {
                case "energy" -> tile.energy = Math.clamp(Long.parseLong(value), 0, tile.capacity);
                case "active" -> tile.active = Boolean.parseBoolean(value);
                case "redstone" -> tile.redstoneAllows = Boolean.parseBoolean(value);
                case "ticks" -> tile.operatingTicks = Integer.parseInt(value);
                case "owner" -> tile.owner = switch (value) {
                    case "none" -> null;
                    case "self" -> Main.server().overworld().players().getFirst().getUUID();
                    // Any name other than none or self maps to the UUID vanilla gives an offline
                    // player of that name, with no lookup.
                    default -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + value).getBytes(StandardCharsets.UTF_8));
                };
                case "error" -> {
                    tile.errors.clear();
                    // An empty value or empty entries leave the set cleared; any other unknown
                    // name makes valueOf throw.
                    Arrays.stream(value.split(",")).filter(name -> !name.isEmpty())
                            .forEach(name -> tile.errors.add(RecipeError.valueOf(name)));
                }
                default -> throw new IllegalArgumentException("Unknown machine key " + key);
            }
        }
        return "machine at " + Main.text(pos) + ": energy " + tile.energy + "/" + tile.capacity + ", active " + tile.active
                + ", ticks " + tile.operatingTicks + "/" + tile.ticksRequired + ", redstone " + tile.redstoneAllows
                + ", owner " + tile.owner + ", errors " + tile.errors;
    }
}
