// Stand-in for Minecraft's HitResult (Minecraft is not served by any registry).
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
