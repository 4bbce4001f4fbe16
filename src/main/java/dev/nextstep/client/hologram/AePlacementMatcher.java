/*
 * Returns the item id of the AE2 part on one face of a block entity, or an empty string when it
 * hosts no parts or that face is empty.
 */
package dev.nextstep.client.hologram;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

final class AePlacementMatcher {

    private AePlacementMatcher() {
    }

    static String partId(BlockEntity blockEntity, Direction face) {
        if (!(blockEntity instanceof IPartHost partHost)) {
            return "";
        }
        IPart part = partHost.getPart(face);
        return part == null ? "" : IPartItem.getId(part.getPartItem()).toString();
    }
}
