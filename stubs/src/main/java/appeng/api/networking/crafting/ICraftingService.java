// Stand-in for AE2's ICraftingService (AE2 is not served by any registry).
package appeng.api.networking.crafting;

import java.util.List;

public interface ICraftingService {
    List<ICraftingCPU> getCpus();

    boolean isRequestingAny();
}
