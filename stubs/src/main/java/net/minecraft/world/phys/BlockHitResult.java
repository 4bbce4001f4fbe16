// Stand-in for Minecraft's BlockHitResult (Minecraft is not served by any registry).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** The block hit, or a miss, and the face of the block that the ray entered through. */
public record BlockHitResult(Direction getDirection, BlockPos getBlockPos, boolean miss) implements HitResult {
    @Override
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
