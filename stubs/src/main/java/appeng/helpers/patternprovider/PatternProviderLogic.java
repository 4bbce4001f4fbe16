// Stand-in for AE2's PatternProviderLogic (AE2 is not served by any registry).
package appeng.helpers.patternprovider;

import appeng.api.networking.crafting.ICraftingProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A provider's encoded patterns and its return inventory; busy while returned items wait to enter the grid. */
public final class PatternProviderLogic implements ICraftingProvider {
    public final List<ItemStack> patterns = new ArrayList<>();
    private final PatternProviderReturnInventory returnInv = new PatternProviderReturnInventory();

    public PatternProviderReturnInventory getReturnInv() { return returnInv; }

    @Override
    public List<ItemStack> getAvailablePatterns() { return patterns; }

    @Override
    public boolean isBusy() { return !returnInv.isEmpty(); }
}
