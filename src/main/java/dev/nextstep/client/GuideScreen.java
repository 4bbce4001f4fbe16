/*
 * The main guide screen, showing one lesson at a time with its action frames drawn by
 * VisualLessonPanel. Two flags steer it. follow ties the selection to controller.trackedLesson,
 * which tick rechecks. followAction lets the controller's action progress move the shown frame
 * through syncAction, and the arrow buttons clear it. Each change of selection runs selectVisual
 * and then rebuild, which reset the panel and recreate the buttons. render gets maxScroll from the
 * panel each frame, and mouseScrolled clamps against that value.
 */
package dev.nextstep.client;

import dev.nextstep.client.hologram.HologramController;
import dev.nextstep.core.ActionProgress;
import dev.nextstep.core.Blueprint;
import dev.nextstep.core.GuideResult;
import dev.nextstep.core.Status;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Main guide screen showing the selected lesson with its action playback
 * panel and chapter navigation.
 */
public class GuideScreen extends Screen {
	private final GuideController controller = GuideController.INSTANCE;
	private final VisualLessonPanel visual = new VisualLessonPanel();
	/**
	 * Id of the lesson shown; while it is empty, selectVisual does nothing and render shows the
	 * finished text.
	 */
	private String selected = "";
	/**
	 * "all" is also the fallback when selectChapter receives an id the book does not know.
	 */
	private String chapter = "all";
	/**
	 * True tracks the controller's lesson; the lesson constructor and showLesson turn it off, and
	 * the Current button turns it back on.
	 */
	private boolean follow = true;
	/**
	 * While true, each new progress frame seeks the panel; a manual arrow press clears it.
	 */
	private boolean followAction = true;
	private int x;
	private int y;
	private int w;
	private int h;
	private int scroll;
	private int maxScroll;
	/**
	 * Last progress frame seen by syncAction; -1 after a new selection, so the next sync counts
	 * the progress as new.
	 */
	private int observedFrame = -1;
	private Button previous;
	private Button next;

	public GuideScreen() {
		super(Component.translatable("nextstep.title"));
	}

	/**
	 * Opens on a chosen lesson without following, though init still swaps in the tracked lesson if
	 * the controller has no result for it.
	 */
	public GuideScreen(String lesson) {
		this();
		selected = lesson;
		follow = false;
	}

	private Component tr(String key, Object... args) {
		return Component.translatable("nextstep." + key, args);
	}

	@Override
	protected void init() {
		controller.refresh();
		controller.acknowledgeIntroduction();
		w = Math.min(420, width - 24);
		h = Math.min(332, height - 18);
		x = (width - w) / 2;
		y = (height - h) / 2;
		// Falls back to the tracked lesson when following or when the chosen id has no result.
		if (follow || controller.result(selected) == null) selected = controller.trackedLesson();
		selectVisual();
		rebuild();
	}

	private void selectVisual() {
		if (selected.isEmpty()) return;
		visual.select(selected, controller.book().text(selected, "action", controller.korean()));
		if (visual.playing()) visual.toggle();
		controller.visit(selected);
		// Resets the observed frame before syncing, so progress for the new lesson is picked up at
		// once.
		observedFrame = -1;
		syncAction();
	}

	private void rebuild() {
		clearWidgets();
		button(x + 10, y + 8, 48, tr("book.contents"), button -> openChapters());
		button(x + w - 29, y + 8, 19, Component.literal("×"), button -> onClose());
		// Steps back only when a frame precedes this one, but always stops following progress.
		previous = button(x + 12, y + h - 30, 24, Component.literal("<"), button -> {
			if (visual.frame() > 0) visual.previous();
			followAction = false;
			scroll = 0;
			updateArrows();
		});
		previous.setTooltip(Tooltip.create(tr("visual.previous")));
		next = button(x + 75, y + h - 30, 24, Component.literal(">"),
				button -> nextVisualFrame());
		next.setTooltip(Tooltip.create(tr("visual.next")));
		// plan is null when the lesson has no hologram; the place button then never appears, and
		// it stays inactive without a player or in demo mode.
		Blueprint plan = HologramController.forLesson(selected);
		int right = x + w - 12;
		if (controller.result(selected) != null) button(right - 58, y + h - 30, 58,
				tr("book.details"), button -> minecraft.setScreen(new GuideDetailsScreen(this, selected)));
		if (plan != null && HologramController.available(plan)) {
			Button world = button(right - 134, y + h - 30, 70,
					tr("book.place"), button -> HologramController.begin(plan));
			world.active = minecraft.player != null && !controller.demo();
			world.setTooltip(Tooltip.create(tr("visual.show_world_hint")));
		}
		// The Current button exists only while the screen is not following.
		if (!follow) button(x + 63, y + 8, 84, tr("book.current"), button -> {
			follow = true;
			followAction = true;
			selected = controller.trackedLesson();
			scroll = 0;
			selectVisual();
			rebuild();
		});
		updateArrows();
	}

	private Button button(int bx, int by, int bw, Component label, Button.OnPress click) {
		return addRenderableWidget(new InventoryButton(bx, by, bw, 20, label, click, () -> false, ItemStack.EMPTY, false));
	}

	private void updateArrows() {
		// Null checks are needed because init runs selectVisual, and so syncAction and
		// updateArrows, before rebuild first creates the arrows.
		if (previous != null) previous.active = visual.frame() > 0;
		if (next != null) next.active = visual.frame() + 1 < visual.count();
	}

	private void syncAction() {
		Optional<ActionProgress> progress = controller.actionProgress(selected);
		if (progress.isEmpty()) return;
		int target = progress.get().frame();
		if (target != observedFrame) {
			// Seeks when following, or when a frame was seen before, so real progress re-enables
			// following even after manual browsing; right after a selection with following off,
			// the first frame is only recorded.
			if (followAction || observedFrame >= 0) {
				visual.seek(target);
				scroll = 0;
				followAction = true;
			}
			observedFrame = target;
			updateArrows();
		}
	}

	@Override
	public void tick() {
		// Closes once the world is gone, except in demo mode.
		if (!controller.demo() && (minecraft.player == null || minecraft.level == null)) {
			onClose();
			return;
		}
		// Follows a change of tracked lesson with a fresh visual and new buttons.
		if (follow && !selected.equals(controller.trackedLesson())) {
			selected = controller.trackedLesson();
			followAction = true;
			scroll = 0;
			selectVisual();
			rebuild();
		}
		syncAction();
		visual.animate();
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
		graphics.fill(0, 0, width, height, 0x88000000);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
		renderBackground(graphics, mouseX, mouseY, delta);
		GuideStyle.frame(graphics, x, y, w, h);
		graphics.fill(x + 7, y + 35, x + w - 7, y + h - 37, GuideStyle.PAPER);
		GuideResult result = controller.result(selected);
		if (result != null) {
			graphics.renderItem(icon(selected), x + 15, y + 44);
			boolean hasAction = controller.actionProgress(selected).isPresent();
			// With action progress, the heading is the per-frame key "book.camp_action.<frame>",
			// and the lesson title moves down to the status line.
			String name = hasAction
					? tr("book.camp_action." + visual.frame()).getString()
					: controller.book().text(selected, "title", controller.korean());
			graphics.drawString(font, font.plainSubstrByWidth(name, w - 66), x + 39, y + 44, GuideStyle.INK, false);
			// Precedence: complete, locked, unavailable, then the title when an action exists,
			// else the live label.
			Component state = result.status() == Status.COMPLETE ? tr("book.done")
					: result.status() == Status.LOCKED ? tr("book.reading_ahead")
					: result.status() == Status.UNAVAILABLE
							? tr("short.unavailable")
							: hasAction
									? Component.literal(controller.book().text(selected, "title", controller.korean()))
									: tr("book.live");
			graphics.drawString(font, state, x + 39, y + 57, GuideStyle.MUTED, false);
			int[] bounds = actionContentBounds();
			// renderExpanded returns the scroll range for these bounds; the clamp afterwards
			// covers content that has shrunk.
			maxScroll = visual.renderExpanded(graphics, font, result,
					HologramController.forLesson(selected), bounds[0], bounds[1],
					bounds[2] - bounds[0], bounds[3] - bounds[1], scroll, mouseX, mouseY,
					this::icon, this::setTooltipForNextRenderPass, controller.korean());
			scroll = Math.clamp(scroll, 0, maxScroll);
			if (maxScroll > 0) {
				int[] textBounds = actionTextBounds();
				int sh = textBounds[3] - textBounds[1];
				// Same proportional thumb as the details screen, but at least 8 px and measured on
				// the caption area.
				int thumb = Math.max(8, sh * sh / (sh + maxScroll));
				int sy = textBounds[1] + (sh - thumb) * scroll / maxScroll;
				graphics.fill(x + w - 14, textBounds[1], x + w - 12, textBounds[3], 0xffb8b8b8);
				graphics.fill(x + w - 14, sy, x + w - 12, sy + thumb, 0xff686868);
			}
			// 1-based "frame/count", centred on x + 56, between the arrows at x + 12 and x + 75.
			String amount = visual.frame() + 1 + "/" + visual.count();
			graphics.drawString(font, amount, x + 56 - font.width(amount) / 2, y + h - 24,
					GuideStyle.MUTED, false);
			Optional<ActionProgress> progress = controller.actionProgress(selected);
			// Priority: save error, observed counts when a count is required, done, self-check
			// hint for unmeasurable progress or a manual step without progress, otherwise the
			// observe hint; && binds tighter than ||.
			Component evidence = controller.saveError() ? tr("footer.error")
					: progress.isPresent() && progress.get().required() > 0
							? tr("book.observed", progress.get().current(), progress.get().required())
							: result.status() == Status.COMPLETE ? tr("book.done")
									: progress.isPresent() && !progress.get().measurable()
											|| progress.isEmpty() && result.step().manual()
									? tr("book.self_check_hint")
									: tr("book.observe_hint");
			// Any gap between the viewed frame and the progress frame replaces every hint above,
			// the save error included.
			if (progress.isPresent() && progress.get().frame() != visual.frame()) {
				evidence = tr("book.page_hint");
			}
			graphics.drawString(font, font.plainSubstrByWidth(evidence.getString(), w - 30),
					x + 15, y + h - 50, controller.saveError() ? 0x994733 : GuideStyle.MUTED,
					false);
		} else graphics.drawString(font, tr("book.finished"), x + 16, y + 52, GuideStyle.INK, false);
		for (Renderable widget : renderables) widget.render(graphics, mouseX, mouseY, delta);
	}

	/** Bounds of the action panel as {left, top, right, bottom}. */
	public int[] actionContentBounds() {
		// Action panel, inset from the paper and kept clear of the heading above and the footer
		// hint below.
		return new int[] { x + 16, y + 76, x + w - 18, y + h - 58 };
	}

	/** Scrollable caption area inside the action panel. */
	public int[] actionTextBounds() {
		return visual.captionBounds();
	}

	private ItemStack icon(String id) {
		// Falls back to a book whenever the icon id does not parse or is not a registered item.
		ResourceLocation key = ResourceLocation.tryParse(controller.book().icon(id));
		return key != null && BuiltInRegistries.ITEM.containsKey(key)
				? new ItemStack(BuiltInRegistries.ITEM.get(key)) : new ItemStack(Items.BOOK);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		int[] b = actionContentBounds();
		// Scrolling works only over the action panel, at 20 px per notch.
		if (mouseX >= b[0] && mouseX < b[2] && mouseY >= b[1] && mouseY < b[3]) {
			scroll = Math.clamp(scroll - (int) (vertical * 20), 0, maxScroll);
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	public String selectedChapter() { return chapter; }
	public void selectChapter(String id) { chapter = controller.book().chapter(id) == null ? "all" : id; }
	public void openChapters() { minecraft.setScreen(new ChapterScreen(this)); }
	public void showLesson(String id) {
		// Ids without a result are ignored, so the current selection stays.
		if (controller.result(id) == null) return;
		selected = id;
		follow = false;
		followAction = true;
		scroll = 0;
		selectVisual();
		rebuild();
	}
	public String lesson() { return selected; }
	public int action() { return visual.frame(); }
	public int actionCount() { return visual.count(); }
	public int visualFrame() { return action(); }
	public int visualFrameCount() { return actionCount(); }
	public boolean visualPlaying() { return false; }
	public void toggleVisualPlayback() { }
	public void nextVisualFrame() {
		// Steps forward only when a later frame exists, but always stops following progress.
		if (visual.frame() + 1 < visual.count()) visual.next();
		followAction = false;
		scroll = 0;
		updateArrows();
	}
	@Override
	public boolean isPauseScreen() {
		return true;
	}

	@Override
	public void onClose() {
		// Closes straight to the game, not to a previous screen.
		minecraft.setScreen(null);
	}
}
