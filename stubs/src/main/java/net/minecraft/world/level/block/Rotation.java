// Stand-in for Minecraft's Rotation (Minecraft is not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** Quarter turns clockwise seen from above; up and down stay. */
    public Direction rotate(Direction direction) {
        for (int turn = 0; turn < ordinal(); turn++) direction = direction.getClockWise();
        return direction;
    }
}
