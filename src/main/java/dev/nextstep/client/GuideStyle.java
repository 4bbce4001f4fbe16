/*
 * Shared palette and pixel painters for the guide screens. Colors with a 0xFF alpha byte serve as
 * fill colors; INK, MUTED, GREEN and AMBER have no alpha byte and are passed to text drawing,
 * while status adds full alpha before filling. frame paints a panel with cut corners and a drop
 * shadow, bevel a raised or sunken box, and statusColor and status turn each Status into a color
 * and an 8 px glyph.
 */
package dev.nextstep.client;

import dev.nextstep.core.Status;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Palette and reusable painters for the guide screens, drawn from GUI
 * primitives.
 */
public final class GuideStyle {
	public static final int INK = 0x383838;
	public static final int MUTED = 0x686868;
	public static final int FRAME = 0xFFC6C6C6;
	public static final int PAPER = 0xFFDEDEDE;
	public static final int EDGE = 0xFF373737;
	public static final int LIGHT = 0xFFFFFFFF;
	public static final int SHADOW = 0xFF777777;
	public static final int GREEN = 0x47713D;
	public static final int AMBER = 0x88632D;

	private GuideStyle() { }

	/**
	 * Later fills paint over earlier ones: an offset shadow, two overlapping EDGE rectangles that
	 * leave cut corners, FRAME fill, then 2 px light top and left edges and shadow bottom and
	 * right edges.
	 */
	public static void frame(GuiGraphics graphics, int x, int y, int w, int h) {
		graphics.fill(x + 3, y + 4, x + w + 3, y + h + 3, 0x55000000);
		graphics.fill(x + 2, y, x + w - 2, y + h, EDGE);
		graphics.fill(x, y + 2, x + w, y + h - 2, EDGE);
		graphics.fill(x + 1, y + 3, x + w - 1, y + h - 3, FRAME);
		graphics.fill(x + 3, y + 1, x + w - 3, y + h - 1, FRAME);
		graphics.fill(x + 3, y + 1, x + w - 3, y + 3, LIGHT);
		graphics.fill(x + 1, y + 3, x + 3, y + h - 3, LIGHT);
		graphics.fill(x + 3, y + h - 3, x + w - 3, y + h - 1, SHADOW);
		graphics.fill(x + w - 3, y + 3, x + w - 1, y + h - 3, SHADOW);
	}

	/**
	 * The face comes first, then 1 px edges; inset swaps the colors so the top left is dark, and
	 * the corner pixels fall to the bottom and right lines.
	 */
	public static void bevel(GuiGraphics graphics, int x, int y, int w, int h, int face, boolean inset) {
		graphics.fill(x, y, x + w, y + h, face);
		int a = inset ? SHADOW : LIGHT;
		int b = inset ? LIGHT : SHADOW;
		graphics.fill(x, y, x + w - 1, y + 1, a);
		graphics.fill(x, y, x + 1, y + h - 1, a);
		graphics.fill(x + 1, y + h - 1, x + w, y + h, b);
		graphics.fill(x + w - 1, y + 1, x + w, y + h, b);
	}

	public static void slot(GuiGraphics graphics, int x, int y, int size) {
		// Sunken square with a fixed face color, used as an item slot.
		bevel(graphics, x, y, size, size, 0xFF9897A5, true);
	}

	public static int statusColor(Status status) {
		// Exhaustive switch over all four constants with no default, so a new Status constant
		// stops compilation here.
		return switch (status) {
			case COMPLETE -> GREEN;
			case READY -> AMBER;
			case LOCKED, UNAVAILABLE -> MUTED;
		};
	}

	/** Paints a small glyph for the given status. */
	public static void status(GuiGraphics graphics, Status status, int x, int y) {
		// Adds full alpha because statusColor returns colors without an alpha byte.
		int color = 0xFF000000 | statusColor(status);
		switch (status) {
			// Checkmark built from four 2x2 blocks stepping down and then up.
			case COMPLETE -> {
				graphics.fill(x, y + 3, x + 2, y + 5, color);
				graphics.fill(x + 2, y + 5, x + 4, y + 7, color);
				graphics.fill(x + 4, y + 3, x + 6, y + 5, color);
				graphics.fill(x + 6, y + 1, x + 8, y + 3, color);
			}
			case READY -> {
				graphics.fill(x, y + 3, x + 4, y + 5, color);
				graphics.fill(x + 4, y + 1, x + 5, y + 7, color);
				graphics.fill(x + 5, y + 2, x + 6, y + 6, color);
				graphics.fill(x + 6, y + 3, x + 7, y + 5, color);
			}
			case LOCKED -> {
				graphics.fill(x + 1, y + 3, x + 8, y + 8, color);
				graphics.fill(x + 2, y, x + 7, y + 1, color);
				graphics.fill(x + 2, y, x + 3, y + 4, color);
				graphics.fill(x + 6, y, x + 7, y + 4, color);
				// Keyhole punched into the lock body in the paper color.
				graphics.fill(x + 4, y + 5, x + 5, y + 7, PAPER);
			}
			case UNAVAILABLE -> graphics.fill(x, y + 3, x + 8, y + 5, color);
		}
	}
}
