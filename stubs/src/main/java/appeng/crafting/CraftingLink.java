// Stand-in for AE2's CraftingLink (AE2 is not served by any registry).
package appeng.crafting;

import appeng.api.networking.crafting.ICraftingLink;

import java.util.UUID;

/** Ties a job to whoever asked for it; jobs typed at a terminal have no requesting machine. */
public final class CraftingLink implements ICraftingLink {
    private final UUID craftingId = UUID.randomUUID();
    private boolean canceled;
    private boolean done;

    @Override
    public boolean isCanceled() { return canceled; }

    @Override
    public boolean isDone() { return done; }

    @Override
    public boolean isStandalone() { return true; }

    @Override
    public UUID getCraftingID() { return craftingId; }

    public void cancel() { canceled = true; }
    public void markDone() { done = true; }
}
