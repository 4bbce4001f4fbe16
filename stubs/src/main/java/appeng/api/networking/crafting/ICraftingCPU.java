// Stand-in for AE2's ICraftingCPU (AE2 is not served by any registry).
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    boolean isBusy();

    CraftingJobStatus getJobStatus();
}
