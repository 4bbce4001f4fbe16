// Stand-in for Minecraft's ResourceKey (Minecraft is not served by any registry).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {}
