/*
 * Pausing introduction screen that shows a reopen-key hint and three rows of icon, heading and
 * wrapped hint inside a centred frame. The start button and closing both mark the introduction as
 * acknowledged through GuideController. Start then opens the lesson screen at the last lesson, or
 * at the camp lesson when none is stored; the other button returns to the parent screen.
 */
package dev.nextstep.client;

import dev.nextstep.NextStep;
import dev.nextstep.core.ActionTracker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** 사용 흐름을 인벤토리와 같은 창 구조로 안내하는 화면. */
public final class WelcomeScreen extends Screen {
    /**
     * May be null. The second button then reads later, and closing switches to no screen.
     */
    private final Screen parent;
    private int x;
    private int y;
    private int w;
    private int h;

    public WelcomeScreen(Screen parent) {
        super(Component.translatable("nextstep.welcome.title"));
        this.parent = parent;
    }

    private Component tr(String key, Object... args) {
        return Component.translatable("nextstep.welcome." + key, args);
    }

    @Override
    protected void init() {
        // The frame is at most 364 by 246 and keeps at least 12 pixels of margin at the sides. The
        // two buttons split the width left after 28 pixels of padding and gap.
        w = Math.min(364, width - 24);
        h = Math.min(246, height - 18);
        x = (width - w) / 2;
        y = (height - h) / 2;
        int bw = (w - 28) / 2;
        addRenderableWidget(new InventoryButton(x + 10, y + h - 29, bw, 20, tr("start"),
                b -> {
                    GuideController.INSTANCE.acknowledgeIntroduction();
                    String last = GuideController.INSTANCE.lastLesson();
                    // An empty last-lesson id means none was stored, so the camp lesson is the
                    // starting point.
                    minecraft.setScreen(new LessonFocusScreen(last.isEmpty() ? ActionTracker.CAMP : last));
                }, () -> false, ItemStack.EMPTY, false));
        addRenderableWidget(new InventoryButton(x + 18 + bw, y + h - 29, bw, 20,
                tr(parent == null ? "later" : "back"), b -> onClose(), () -> false, ItemStack.EMPTY, false));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0x990C0B12);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        GuideStyle.frame(g, x, y, w, h);
        g.renderItem(new ItemStack(Items.BOOK), x + 12, y + 12);
        g.drawString(font, title, x + 35, y + 12, GuideStyle.INK, false);
        String reopen = tr("reopen", NextStep.OPEN.getTranslatedKeyMessage()).getString();
        g.drawString(font, font.plainSubstrByWidth(reopen, w - 28), x + 12, y + 29, GuideStyle.MUTED, false);
        // The three rows share the height left by the 45 pixel header and the button strip, at
        // least 35 pixels each. For h 246: (246 - 87) / 3 = 53.
        int rowH = Math.max(35, (h - 87) / 3);
        row(g, 0, rowH, new ItemStack(Items.CRAFTING_TABLE), "recipe", "recipe_hint");
        row(g, 1, rowH, new ItemStack(Items.COMPASS), "placement", "placement_hint");
        row(g, 2, rowH, new ItemStack(Items.GLASS), "check", "check_hint");
        // Widgets are drawn here, after the frame and rows, so they appear on top.
        for (Renderable widget : renderables) {
            widget.render(g, mx, my, partial);
        }
    }

    private void row(GuiGraphics g, int index, int rh, ItemStack icon, String heading, String hint) {
        int ry = y + 45 + index * rh;
        GuideStyle.bevel(g, x + 10, ry, w - 20, rh - 4, GuideStyle.PAPER, true);
        GuideStyle.slot(g, x + 17, ry + 7, 24);
        g.renderItem(icon, x + 21, ry + 11);
        g.drawString(font, tr(heading), x + 48, ry + 7, GuideStyle.INK, false);
        int ty = ry + 20;
        for (FormattedCharSequence line : font.split(tr(hint), w - 68)) {
            // Stops before a line that would spill past the row's bevel.
            if (ty + 9 > ry + rh - 5) {
                break;
            }
            g.drawString(font, line, x + 48, ty, GuideStyle.MUTED, false);
            ty += 10;
        }
    }

    @Override
    public void onClose() {
        // Acknowledging before switching screens also covers Escape and the later/back button.
        GuideController.INSTANCE.acknowledgeIntroduction();
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
