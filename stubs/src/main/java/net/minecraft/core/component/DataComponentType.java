// Stand-in for Minecraft's DataComponentType, a key of ItemStack data (Minecraft is not served by any registry).
package net.minecraft.core.component;

public final class DataComponentType<T> {}
