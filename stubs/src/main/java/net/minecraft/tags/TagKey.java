// Stand-in for Minecraft's TagKey (Minecraft is not served by any registry).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {}
