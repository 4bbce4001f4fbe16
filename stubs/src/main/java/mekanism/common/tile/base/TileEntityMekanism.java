// Stand-in for Mekanism's TileEntityMekanism (Mekanism is not served by any registry).
package mekanism.common.tile.base;

import java.util.UUID;

import mekanism.api.security.ISecurityObject;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Energy in FE; `machine X Y Z ...` sets the fields. */
public class TileEntityMekanism extends BlockEntity implements IEnergyStorage, ISecurityObject {
    public final int capacity;
    public int energy;
    public boolean active;
    public boolean redstoneAllows = true;
    public UUID owner;

    public TileEntityMekanism(BlockPos pos, BlockState state, int capacity) {
        super(pos, state);
        this.capacity = capacity;
    }

    public boolean getActive() { return active; }
    public boolean canFunction() { return redstoneAllows; }

    @Override
    public int getEnergyStored() { return energy; }

    @Override
    public int getMaxEnergyStored() { return capacity; }

    @Override
    public UUID getOwnerUUID() { return owner; }
}
