// Stand-in for AE2's terminal parts (AE2 is not served by any registry).
package appeng.parts.reporting;

import appeng.api.storage.ITerminalHost;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.items.parts.PartItem;
import appeng.parts.AEBasePart;

import java.util.UUID;

import net.minecraft.core.Direction;

/** A terminal of any kind (plain, crafting, pattern encoding): it shows the network's storage. */
public class TerminalPart extends AEBasePart implements ITerminalHost {
    public TerminalPart(PartItem item, CableBusBlockEntity host, Direction side, UUID owner) {
        super(item, host, side, owner);
    }
}
