// Stand-in for Sophisticated Backpacks' BackpackBlock, a placed backpack (Sophisticated Backpacks is not served by any registry).
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

public class BackpackBlock extends Block {
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BackpackBlockEntity(pos, state); }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        // The menu is a plain StorageContainerMenuBase; Sophisticated Backpacks opens its own
        // BackpackContainer, a subclass of it.
        return level.getBlockEntity(pos) instanceof BackpackBlockEntity backpack
                ? new StorageContainerMenuBase(containerId, inventory, BackpackWrapper.fromStack(backpack.backpack), Optional.of(pos))
                : null;
    }
}
