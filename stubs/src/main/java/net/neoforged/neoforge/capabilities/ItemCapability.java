// Stand-in for NeoForge's ItemCapability (NeoForge is not served by any registry).
package net.neoforged.neoforge.capabilities;

public record ItemCapability<T, C>(Class<T> typeClass) {}
