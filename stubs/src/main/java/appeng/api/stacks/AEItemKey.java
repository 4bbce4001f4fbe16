// Stand-in for AE2's AEItemKey (AE2 is not served by any registry).
package appeng.api.stacks;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** An item as a storage key; two keys of the same item are equal. */
public final class AEItemKey extends AEKey {
    private final Item item;

    private AEItemKey(Item item) { this.item = item; }
    public static AEItemKey of(ItemLike item) { return new AEItemKey(item.asItem()); }
    public Item getItem() { return item; }

    @Override
    public boolean equals(Object other) { return other instanceof AEItemKey key && key.item == item; }

    @Override
    public int hashCode() { return System.identityHashCode(item); }
}
