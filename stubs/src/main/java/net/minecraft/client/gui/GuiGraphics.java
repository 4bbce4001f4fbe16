// Stand-in for Minecraft's GuiGraphics (Minecraft is not served by any registry).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Paints one frame into an image SCALE times the GUI size, and records the text drawn where it is
 * visible ("x,y text"), the items drawn ("x,y id") and the frame's tooltip.
 */
public class GuiGraphics {
    /**
     * The GUI scale is fixed at 2 here, whereas the game derives it from the window size and the
     * GUI scale option.
     */
    public static final int SCALE = 2;
    /**
     * Glyphs come from the platform's monospaced font at a fixed advance, not from the game's
     * bitmap font with its per-character widths.
     */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final Deque<Shape> scissors = new ArrayDeque<>();
    public final List<String> texts = new ArrayList<>();
    public final List<String> items = new ArrayList<>();
    public String tooltip;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_RGB);
        canvas = image.createGraphics();
        canvas.setFont(GLYPHS);
    }

    public BufferedImage image() { return image; }
    public int guiWidth() { return width; }
    public PoseStack pose() { return pose; }

    // Device transform: the GUI scale after the current pose (translate and scale only).
    private AffineTransform transform() {
        double[] origin = pose.transform(0, 0, 0);
        double[] unit = pose.transform(1, 1, 0);
        return new AffineTransform(SCALE * (unit[0] - origin[0]), 0, 0, SCALE * (unit[1] - origin[1]),
                SCALE * origin[0], SCALE * origin[1]);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        canvas.setTransform(transform());
        canvas.setColor(new Color(color, true));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void line(double x1, double y1, double x2, double y2, int color) {
        canvas.setTransform(transform());
        canvas.setColor(new Color(color, true));
        canvas.draw(new Line2D.Double(x1, y1, x2, y2));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Clips to the rectangle (under the current pose) within any enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = transform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        Shape outer = scissors.isEmpty() ? null : scissors.peek();
        scissors.push(outer == null ? area : area.intersection(outer.getBounds()));
        canvas.setTransform(new AffineTransform());
        canvas.setClip(scissors.peek());
    }

    public void disableScissor() {
        scissors.pop();
        canvas.setTransform(new AffineTransform());
        canvas.setClip(scissors.peek());
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    /** Colours without alpha are opaque, as in the game's text renderer. Returns the end x. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) glyphs(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        glyphs(text, x, y, argb);
        AffineTransform device = transform();
        Rectangle bounds = device.createTransformedShape(new Rectangle(x, y, font.width(text), font.lineHeight)).getBounds();
        Shape clip = scissors.isEmpty() ? new Rectangle(image.getWidth(), image.getHeight()) : scissors.peek();
        if (!text.isEmpty() && clip.intersects(bounds)) {
            texts.add(bounds.x / SCALE + "," + bounds.y / SCALE + " " + text);
        }
        return x + font.width(text);
    }

    // One glyph per fixed advance; where the platform has no font, a plain block per character.
    private void glyphs(String text, int x, int y, int argb) {
        canvas.setTransform(transform());
        canvas.setColor(new Color(argb, true));
        int[] points = text.codePoints().toArray();
        for (int i = 0; i < points.length; i++) {
            if (Character.isWhitespace(points[i])) continue;
            try {
                canvas.drawString(Character.toString(points[i]), x + i * Font.ADVANCE, y + 7);
            } catch (RuntimeException | LinkageError | InternalError missingFont) {
                canvas.fillRect(x + i * Font.ADVANCE, y + 1, Font.ADVANCE - 1, 7);
            }
        }
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String value = text.getString();
        drawString(font, value, x - font.width(value) / 2, y, color, true);
    }

    /** A blank 16x16 placeholder tinted by the item id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // A tinted square stands in for the item's model, which the game renders at this spot.
        fill(x, y, x + 16, y + 16, 0xFF000000 | id.hashCode() & 0x7F7F7F | 0x404040);
        renderOutline(x, y, 16, 16, 0xFF202020);
        double[] at = pose.transform(x, y, 0);
        items.add((int) at[0] + "," + (int) at[1] + " " + id);
    }

    /** Draws the tooltip box beside the mouse and records it as the frame's tooltip. */
    public void renderTooltip(Font font, Component text, int x, int y) {
        // Text is wrapped at 170 units here, as the game does for widget tooltips, whereas the
        // game's renderTooltip for one Component draws it as a single line.
        List<FormattedCharSequence> lines = font.split(text, 170);
        int w = lines.stream().mapToInt(line -> font.width(line.text())).max().orElse(0);
        int left = Math.min(x + 12, width - w - 4);
        int top = Math.min(y - 12, height - lines.size() * 10 - 4);
        fill(left - 3, top - 3, left + w + 3, top + lines.size() * 10 + 1, 0xF0100010);
        renderOutline(left - 3, top - 3, w + 6, lines.size() * 10 + 4, 0xFF5000FF);
        for (int i = 0; i < lines.size(); i++) glyphs(lines.get(i).text(), left, top + i * 10, 0xFFFFFFFF);
        tooltip = text.getString();
    }
}
