// Stand-in for Minecraft's RenderType (Minecraft is not served by any registry).
package net.minecraft.client.renderer;

public record RenderType(String name) {
    private static final RenderType LINES = new RenderType("lines");

    public static RenderType lines() { return LINES; }
}
