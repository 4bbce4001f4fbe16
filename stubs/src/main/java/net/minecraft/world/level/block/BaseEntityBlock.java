// Stand-in for Minecraft's container blocks (chest, hopper, shulker box...): a block entity with slots and its menu (Minecraft is not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BaseEntityBlock extends Block {
    public interface MenuFactory {
        AbstractContainerMenu create(int containerId, Inventory inventory, Container container);
    }

    private final int slots;
    private final MenuFactory menu;

    public BaseEntityBlock(int slots, MenuFactory menu, Property<?>... properties) {
        super(properties);
        this.slots = slots;
        this.menu = menu;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BaseContainerBlockEntity(pos, state, slots);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // Returns null when the position holds no Container, where Minecraft opens menus through
        // the block entity's MenuProvider instead.
        return level.getBlockEntity(pos) instanceof Container container ? menu.create(containerId, inventory, container) : null;
    }
}
