// Stand-in for Minecraft's HitResult (Minecraft is not served by any registry).
package net.minecraft.world.phys;

public interface HitResult {
    Type getType();

    enum Type { MISS, BLOCK }
}
