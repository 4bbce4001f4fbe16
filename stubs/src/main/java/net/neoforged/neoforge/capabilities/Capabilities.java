// Stand-in for NeoForge's Capabilities (NeoForge is not served by any registry).
// Lookup: Level.getCapability asks the block entity at the position (BlockEntity.getCapability answers
// when the block entity implements the capability's interface; override it for sided answers).
// ItemStack.getCapability asks the stack's Item (Item.getCapability, null unless overridden).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK = new BlockCapability<>(IEnergyStorage.class);
    }

    public static final class ItemHandler {
        public static final ItemCapability<IItemHandler, Void> ITEM = new ItemCapability<>(IItemHandler.class);
    }
}
