// Stand-in for NeoForge's BlockCapability (NeoForge is not served by any registry).
package net.neoforged.neoforge.capabilities;

public record BlockCapability<T, C>(Class<T> typeClass) {}
