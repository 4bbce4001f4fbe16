// Stand-in for AE2's AEBaseMenu (AE2 is not served by any registry).
package appeng.menu;

import appeng.api.networking.security.IActionHost;
import appeng.parts.AEBasePart;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The menu of an AE2 block entity or part (its target). */
public class AEBaseMenu extends AbstractContainerMenu {
    private final IActionHost target;
    private final BlockEntity entity;

    public AEBaseMenu(int containerId, IActionHost target) {
        super(containerId);
        this.target = target;
        this.entity = target instanceof AEBasePart part ? part.getBlockEntity() : (BlockEntity) target;
    }

    public Object getTarget() { return target; }

    /** The target is still in place: its block entity stands, and a part is still on its face. */
    public boolean isValidMenu() {
        return !entity.isRemoved() && entity.getLevel().getBlockEntity(entity.getBlockPos()) == entity
                && (!(target instanceof AEBasePart part) || part.getHost().getPart(part.getSide()) == part);
    }

    @Override
    public boolean stillValid(Player player) {
        return isValidMenu() && player.distanceToSqr(entity.getBlockPos().getCenter()) <= 64;
    }
}
