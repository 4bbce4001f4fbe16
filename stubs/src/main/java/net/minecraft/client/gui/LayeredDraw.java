// Stand-in for Minecraft's LayeredDraw (Minecraft is not served by any registry).
package net.minecraft.client.gui;

public final class LayeredDraw {
    /** One HUD layer, drawn each frame while no screen is open. */
    public interface Layer {
        void render(GuiGraphics graphics, float partialTick);
    }
}
