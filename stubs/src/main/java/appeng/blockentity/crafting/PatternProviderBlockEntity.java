// Stand-in for AE2's PatternProviderBlockEntity (AE2 is not served by any registry).
package appeng.blockentity.crafting;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class PatternProviderBlockEntity extends AEBaseBlockEntity implements PatternProviderLogicHost {
    private final PatternProviderLogic logic = new PatternProviderLogic();

    public PatternProviderBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    public PatternProviderLogic getLogic() { return logic; }

    @Override
    protected Object service() { return logic; }
}
