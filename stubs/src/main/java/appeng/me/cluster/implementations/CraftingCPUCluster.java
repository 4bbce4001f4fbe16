// Stand-in for AE2's CraftingCPUCluster (AE2 is not served by any registry).
package appeng.me.cluster.implementations;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.crafting.execution.CraftingCpuLogic;

/** The CPU formed by one crafting unit. */
public final class CraftingCPUCluster implements ICraftingCPU {
    public final CraftingCpuLogic craftingLogic = new CraftingCpuLogic();
    private final CraftingBlockEntity unit;

    /**
     * Each crafting unit is a CPU alone here, whereas AE2 joins adjacent crafting blocks into one
     * cluster.
     */
    public CraftingCPUCluster(CraftingBlockEntity unit) { this.unit = unit; }

    @Override
    public boolean isBusy() { return craftingLogic.getJob() != null; }

    @Override
    public CraftingJobStatus getJobStatus() { return isBusy() ? new CraftingJobStatus(craftingLogic.getJob()) : null; }

    public boolean isDestroyed() { return unit.isRemoved(); }
    public boolean isActive() { return unit.getActionableNode() != null && unit.getActionableNode().isActive(); }
    public IGrid getGrid() { return unit.getActionableNode() == null ? null : unit.getActionableNode().getGrid(); }
}
