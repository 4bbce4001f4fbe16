// Stand-in for AE2's blocks with a block entity (AE2 is not served by any registry).
package appeng.block;

import appeng.api.networking.security.IActionHost;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.menu.AEBaseMenu;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** An AE2 block: its block entity joins the grid for the placing player; opening it opens an AEBaseMenu. */
public class AEBaseEntityBlock extends Block {
    private final BiFunction<BlockPos, BlockState, BlockEntity> entity;

    public AEBaseEntityBlock(BiFunction<BlockPos, BlockState, BlockEntity> entity) { this.entity = entity; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return entity.apply(pos, state); }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {
        if (level.getBlockEntity(pos) instanceof AEBaseBlockEntity placed) placed.placed(placer.getUUID());
    }

    /** A cable bus opens the part on the face the player aims at, else its first terminal. */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        IActionHost target = null;
        if (level.getBlockEntity(pos) instanceof CableBusBlockEntity bus) {
            Player player = level.players().stream().filter(p -> p.getInventory() == inventory).findFirst().orElseThrow();
            HitResult hit = player.pick(8, 0, false);
            target = bus.menuTarget(hit instanceof BlockHitResult block && block.getBlockPos().equals(pos) ? block.getDirection() : null);
        } else if (level.getBlockEntity(pos) instanceof AEBaseBlockEntity host) {
            target = host;
        }
        return target == null ? null : new AEBaseMenu(containerId, target);
    }
}
