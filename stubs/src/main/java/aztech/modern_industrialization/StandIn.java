// Stand-in for Modern Industrialization's mod entry (Modern Industrialization is not served by any registry).
package aztech.modern_industrialization;

import aztech.modern_industrialization.machines.MachineBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class StandIn {
    /** The machine's front is taken from the placed block's facing when its block entity is made. */
    public static void load() {
        Property<Direction> facing = Property.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
        Block furnace = new Block(facing) {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new MachineBlockEntity(pos, state, state.getValue(facing));
            }
        };
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("modern_industrialization", "electric_furnace");
        Registry.register(BuiltInRegistries.BLOCK, id, furnace);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(furnace, 64));
    }
}
