// Stand-in for Mekanism's TileEntityRecipeMachine (Mekanism is not served by any registry).
package mekanism.common.tile.prefab;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityRecipeMachine extends TileEntityMekanism {
    public final Set<RecipeError> errors = EnumSet.noneOf(RecipeError.class);

    public TileEntityRecipeMachine(BlockPos pos, BlockState state, int capacity) { super(pos, state, capacity); }
    /**
     * Reports only what the errors set holds; no recipe is ever checked here.
     */
    public BooleanSupplier getWarningCheck(RecipeError error) { return () -> errors.contains(error); }
}
