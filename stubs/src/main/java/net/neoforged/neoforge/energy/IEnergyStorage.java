// Stand-in for NeoForge's IEnergyStorage (NeoForge is not served by any registry).
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int getEnergyStored();

    int getMaxEnergyStored();
}
