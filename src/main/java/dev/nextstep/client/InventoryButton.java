/*
 * Draws a guide-styled bevelled button that shows either an item icon or its own label. When the
 * stack is not empty, the item is centred, with a slot background if itemSlot is set; otherwise
 * the label is centred and cut with an ellipsis when it is too wide. The selection supplier is
 * queried on every render, so the highlight follows external state without being re-created.
 */
package dev.nextstep.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class InventoryButton extends Button {
    private final BooleanSupplier chosen;
    private final ItemStack stack;
    private final boolean itemSlot;

    InventoryButton(int x, int y, int width, int height, Component label, OnPress click,
            BooleanSupplier chosen, ItemStack stack, boolean itemSlot) {
        super(x, y, width, height, label, click, DEFAULT_NARRATION);
        this.chosen = chosen;
        this.stack = stack;
        this.itemSlot = itemSlot;
    }

    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.getInstance().font;
        boolean selected = chosen.getAsBoolean();
        // The face colour has a fixed precedence: disabled first, then selected, then hovered or
        // focused, and finally the default frame.
        int face = !active ? 0xFFB6B4BD
                : selected ? 0xFFE3DFCA : isHoveredOrFocused() ? 0xFFE4E3EB : GuideStyle.FRAME;
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), GuideStyle.EDGE);
        GuideStyle.bevel(g, getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, face, selected);
        if (isFocused()) g.renderOutline(getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4, 0xFF806D3C);
        if (!stack.isEmpty()) {
            if (itemSlot) GuideStyle.slot(g, getX() + 3, getY() + 3, getWidth() - 6);
            g.renderItem(stack, getX() + (getWidth() - 16) / 2, getY() + (getHeight() - 16) / 2);
        } else {
            String label = getMessage().getString();
            // The cut leaves room for the ellipsis, so the shortened label still fits inside the
            // 3-pixel side margins.
            if (font.width(label) > getWidth() - 6) label = font.plainSubstrByWidth(label, getWidth() - 6 - font.width("…")) + "…";
            // The label sits 8 pixels high and is vertically centred; disabled buttons draw it in
            // a greyed colour.
            g.drawString(font, label, getX() + (getWidth() - font.width(label)) / 2,
                    getY() + (getHeight() - 8) / 2, active ? GuideStyle.INK : 0x8B8891, false);
        }
    }
}
