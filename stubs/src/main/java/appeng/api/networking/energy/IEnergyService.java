// Stand-in for AE2's IEnergyService (AE2 is not served by any registry).
package appeng.api.networking.energy;

public interface IEnergyService {
    boolean isNetworkPowered();

    double getStoredPower();

    double getAvgPowerInjection();

    double getAvgPowerUsage();
}
