// Stand-in for AE2's PartItem (AE2 is not served by any registry).
package appeng.items.parts;

import appeng.api.parts.IPartItem;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.parts.AEBasePart;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;

/** The item of a part or cable; it makes the part when put on a cable bus. */
public class PartItem extends Item implements IPartItem {
    public interface Factory {
        AEBasePart create(PartItem item, CableBusBlockEntity host, Direction side, UUID owner);
    }

    private final Factory factory;

    public PartItem(Factory factory) { this.factory = factory; }

    public AEBasePart createPart(CableBusBlockEntity host, Direction side, UUID owner) {
        return factory.create(this, host, side, owner);
    }
}
