// Stand-in for AE2's CraftingCpuLogic (AE2 is not served by any registry).
package appeng.crafting.execution;

import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.CraftingLink;
import appeng.me.Grid;

import java.util.Set;

/** One CPU's job: it waits for its output for the given ticks, then stores it and marks its link done. */
public final class CraftingCpuLogic {
    private GenericStack job;
    private long ticksLeft;
    private CraftingLink lastLink;
    private boolean cantStoreItems;

    public boolean isCantStoreItems() { return cantStoreItems; }

    /** Jobs are never suspended here: nothing in the stand-in suspends one. */
    public boolean isJobSuspended() { return false; }
    public void getAllWaitingFor(Set<AEKey> keys) { if (job != null) keys.add(job.what()); }
    public long getWaitingFor(AEKey key) { return job != null && job.what().equals(key) ? job.amount() : 0; }
    public ICraftingLink getLastLink() { return lastLink; }
    public GenericStack getJob() { return job; }

    public void start(GenericStack output, long ticks) {
        job = output;
        ticksLeft = ticks;
        lastLink = new CraftingLink();
    }

    public void cancel() {
        job = null;
        cantStoreItems = false;
        lastLink.cancel();
    }

    /** Runs while the CPU is active; the output waits in the CPU until storage takes it. */
    public void tick(Grid grid) {
        if (job == null) return;
        if (ticksLeft > 0 && --ticksLeft > 0) return;
        cantStoreItems = !grid.insert(job.what(), job.amount());
        if (!cantStoreItems) {
            job = null;
            lastLink.markDone();
        }
    }
}
