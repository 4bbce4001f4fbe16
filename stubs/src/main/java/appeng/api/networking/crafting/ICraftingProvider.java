// Stand-in for AE2's ICraftingProvider (AE2 is not served by any registry).
package appeng.api.networking.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ICraftingProvider {
    /** The encoded pattern items this provider offers. */
    List<ItemStack> getAvailablePatterns();

    boolean isBusy();
}
