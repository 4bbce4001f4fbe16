// Stand-in for Minecraft's furnace blocks (furnace, smoker, blast furnace) (Minecraft is not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class AbstractFurnaceBlock extends BaseEntityBlock {
    public static final Property<Direction> FACING = Property.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final Property<Boolean> LIT = Property.create("lit", false, true);

    public AbstractFurnaceBlock() { super(3, AbstractFurnaceMenu::new, FACING, LIT); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Minecraft's furnace block entities cook on a ticker; this one only holds three slots and
        // never smelts.
        return new AbstractFurnaceBlockEntity(pos, state);
    }
}
