// Stand-in for Minecraft's RegistryAccess, passed to recipes for their result (Minecraft is not served by any registry).
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
