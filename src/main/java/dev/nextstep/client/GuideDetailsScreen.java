/*
 * A detail screen opened from a GuideScreen for one lesson. It switches between a reading view,
 * which lists the lesson's text sections, and an inspection view, which has three modes drawn by
 * InspectionPanel. The mode string holds that choice: empty means the reading view, otherwise it
 * names the inspection mode. rebuild recreates every widget after each mode or scope change, and
 * render picks its layout from the same string. Scrolling is clamped against the maxScroll that
 * the last render computed, and closing returns to the parent screen.
 */
package dev.nextstep.client;

import dev.nextstep.core.GuideResult;
import dev.nextstep.core.Status;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Secondary screen with lesson details and inventory inspection. */
public final class GuideDetailsScreen extends Screen {
	/**
	 * Screen restored by onClose, which both the close button and Back in the reading view reach.
	 */
	private final GuideScreen parent;
	private final String lesson;
	private final GuideController controller = GuideController.INSTANCE;
	private int x;
	private int y;
	private int w;
	private int h;
	private int scroll;
	private int maxScroll;
	/**
	 * Empty selects the reading view; otherwise it holds "materials", "stock" or "machines".
	 */
	private String mode = "";
	/**
	 * Lesson id offered as a button only while this lesson is LOCKED; when non-empty it also
	 * pushes the text area down to y + 59.
	 */
	private String prerequisite = "";

	public GuideDetailsScreen(GuideScreen parent, String lesson) {
		super(Component.translatable("nextstep.book.details"));
		this.parent = parent;
		this.lesson = lesson;
	}

	public boolean inspecting() {
		return !mode.isEmpty();
	}

	private Component tr(String key, Object... args) {
		return Component.translatable("nextstep." + key, args);
	}

	@Override
	protected void init() {
		// Panel is capped at 420x332 and otherwise keeps a 12 px side and 9 px vertical margin;
		// e.g. a window 300 wide gives w = 276 and x = 12.
		w = Math.min(420, width - 24);
		h = Math.min(332, height - 18);
		x = (width - w) / 2;
		y = (height - h) / 2;
		GuideResult result = controller.result(lesson);
		// Computed only here, so a status change shows up only when init runs again, for example
		// on resize or on returning from the confirm screen.
		prerequisite = result != null && result.status() == Status.LOCKED
				? controller.nextLesson(lesson) : "";
		rebuild();
	}

	private void rebuild() {
		// Every mode change calls rebuild, so old widgets must go first or buttons would pile up.
		clearWidgets();
		button(x + 10, y + h - 30, 68, tr("back"), button -> {
			// In inspection, Back first returns to the reading view; a second press leaves the
			// screen.
			if (inspecting()) {
				mode = "";
				scroll = 0;
				rebuild();
			} else onClose();
		});
		button(x + w - 29, y + 8, 19, Component.literal("×"), button -> onClose());
		if (inspecting()) {
			List<String> modes = List.of("materials", "stock", "machines");
			// Each mode button gets a third of the inner width minus a 3 px gap; with w = 420, bw
			// = 133 and the buttons start at x + 10, x + 143 and x + 276.
			int bw = (w - 20) / 3;
			for (int i = 0; i < modes.size(); i++) {
				String choice = modes.get(i);
				button(x + 10 + i * bw, y + 32, bw - 3, tr("inspect.mode." + choice), button -> {
					mode = choice;
					scroll = 0;
					rebuild();
				});
			}
			// Selects the lesson on each inspection rebuild, before its scope is read for the
			// button label.
			ClientInspection.select(lesson);
			// Cycles the evidence source; the label names the player's chosen scope.
			button(x + w - 134, y + h - 30, 124, tr("scope", tr("inspect.scope." + ClientInspection.scope())), button -> {
				ClientInspection.cycleScope();
				rebuild();
			});
		} else {
			if (!prerequisite.isEmpty()) button(x + 10, y + 32, w - 20,
					tr("book.prerequisite", controller.book().text(prerequisite, "title", controller.korean())),
					button -> minecraft.setScreen(new GuideScreen(prerequisite)));
			button(x + w - 94, y + h - 30, 84, tr("book.inspect"), button -> {
				mode = "materials";
				scroll = 0;
				rebuild();
			});
			GuideResult result = controller.result(lesson);
			// Self check appears only for manual steps that are not complete, and never in demo
			// mode.
			if (result != null && result.step().manual() && result.status() != Status.COMPLETE
					&& !controller.demo()) button(x + 84, y + h - 30, 98, tr("book.self_check"),
					button -> minecraft.setScreen(new ConfirmScreen(yes -> {
						if (yes) controller.confirm(lesson);
						minecraft.setScreen(this);
					}, tr("confirm.title"), Component.literal(controller.book().text(lesson, "check", controller.korean())),
							tr("confirm.yes"), tr("cancel"))));
		}
	}

	private Button button(int bx, int by, int bw, Component text, Button.OnPress click) {
		// Every button here is a 20 px high InventoryButton with no item.
		return addRenderableWidget(new InventoryButton(bx, by, bw, 20, text, click,
				() -> false, ItemStack.EMPTY, false));
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
		graphics.fill(0, 0, width, height, 0x88000000);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
		renderBackground(graphics, mouseX, mouseY, delta);
		GuideStyle.frame(graphics, x, y, w, h);
		graphics.drawString(font, font.plainSubstrByWidth(
				controller.book().text(lesson, "title", controller.korean()), w - 48), x + 12, y + 13, GuideStyle.INK, false);
		// The text area starts 35 px down, or 59 px when a row of buttons at y + 32 must fit above
		// it.
		int top = y + (!inspecting() && prerequisite.isEmpty() ? 35 : 59);
		int bottom = y + h - 39;
		graphics.fill(x + 7, top, x + w - 7, bottom, GuideStyle.PAPER);
		graphics.enableScissor(x + 10, top + 3, x + w - 12, bottom - 3);
		// Content starts scrolled up by scroll, and the scissor above hides whatever moves past
		// the paper edges.
		int cy = top + 10 - scroll;
		if (inspecting()) cy = InspectionPanel.render(graphics, font, x + 15, cy, w - 38, mode,
				mouseX, mouseY, this::setTooltipForNextRenderPass);
		else {
			cy = paragraph(graphics, tr("book.how_updates"), cy, GuideStyle.MUTED) + 15;
			for (String section : List.of("materials", "check", "pitfall", "alternative")) {
				if (!controller.book().hasText(lesson, section)) continue;
				String value = controller.book().text(lesson, section, controller.korean());
				if (value.isBlank()) continue;
				graphics.drawString(font, tr("section." + section), x + 15, cy, GuideStyle.INK, false);
				cy += 16;
				cy = paragraph(graphics, Component.literal(value), cy, GuideStyle.INK) + 16;
			}
		}
		graphics.disableScissor();
		// Overflow is where the content would end unscrolled, past bottom, plus 8 px padding; e.g.
		// an end at 500 with bottom 400 gives 108.
		maxScroll = Math.max(0, cy + scroll - bottom + 8);
		// Clamped after drawing, because the content height can shrink, as after a mode switch.
		scroll = Math.clamp(scroll, 0, maxScroll);
		if (maxScroll > 0) {
			int sh = bottom - top - 8;
			// Thumb length is visible/(visible + overflow) of the track, at least 12; with sh =
			// 260 and maxScroll = 260 it is 130 and travels 130 px.
			int thumb = Math.max(12, sh * sh / (sh + maxScroll));
			int ty = top + 4 + (sh - thumb) * scroll / maxScroll;
			graphics.fill(x + w - 12, top + 4, x + w - 10, bottom - 4, 0xffbbbbbb);
			graphics.fill(x + w - 12, ty, x + w - 10, ty + thumb, 0xff666666);
		}
		// Widgets are drawn last so they sit above the paper and text.
		for (Renderable widget : renderables) widget.render(graphics, mouseX, mouseY, delta);
	}

	private int paragraph(GuiGraphics graphics, Component text, int cy, int color) {
		for (FormattedCharSequence line : font.split(text, w - 38)) {
			graphics.drawString(font, line, x + 15, cy, color, false);
			cy += 12;
		}
		return cy;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		// Wheel input inside the panel scrolls 20 px per notch; elsewhere it falls through to the
		// default handling.
		if (mouseX >= x && mouseX < x + w && mouseY >= y + 35 && mouseY < y + h - 39) {
			scroll = Math.clamp(scroll - (int) (vertical * 20), 0, maxScroll);
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// The game pauses only in the reading view.
		return !inspecting();
	}
}
