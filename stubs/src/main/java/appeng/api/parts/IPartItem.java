// Stand-in for AE2's IPartItem (AE2 is not served by any registry).
package appeng.api.parts;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public interface IPartItem extends ItemLike {
    static ResourceLocation getId(IPartItem item) { return BuiltInRegistries.ITEM.getKey(item.asItem()); }
}
