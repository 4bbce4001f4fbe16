// Stand-in for AE2's ICraftingLink (AE2 is not served by any registry).
package appeng.api.networking.crafting;

import java.util.UUID;

public interface ICraftingLink {
    boolean isCanceled();

    boolean isDone();

    boolean isStandalone();

    UUID getCraftingID();
}
