// Stand-in for Minecraft's RenderBuffers (Minecraft is not served by any registry).
package net.minecraft.client.renderer;

public record RenderBuffers(MultiBufferSource.BufferSource bufferSource) {}
