package dev.nextstep.client;

import dev.nextstep.core.GuideResult;
import dev.nextstep.core.Status;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Paged lesson list of one chapter, or of every step for "all", opened from ChapterScreen. The
 * chapter's recommended lessons sit in a band above the list, and picking a lesson shows it in the
 * guide.
 */
public final class LessonIndexScreen extends Screen {

    private record Glyph(Status status, int x, int y) {}

    private final GuideScreen parent;
    private final String chapter;
    private final GuideController controller = GuideController.INSTANCE;
    private final List<Glyph> glyphs = new ArrayList<>();
    private List<GuideResult> lessons = List.of();
    private int x, y, w, h, listTop, listBottom, page, pageCount = 1, pageSize, ticks;
    private boolean positioned;
    private String lastProgress = "";

    public LessonIndexScreen(GuideScreen parent, String chapter) {
        super(Component.translatable("nextstep.lessons.title"));
        this.parent = parent;
        this.chapter = chapter;
    }

    private Component tr(String key, Object... args) {
        return Component.translatable("nextstep.lessons." + key, args);
    }

    @Override
    protected void init() {
        // The same panel as ChapterScreen; the list starts below the 28 px recommendation band.
        w = Math.min(448, width - 20);
        h = Math.min(320, height - 20);
        x = (width - w) / 2;
        y = (height - h) / 2;
        listTop = y + 74;
        listBottom = y + h - 43;
        // Rows are 24 px, a 22 px button plus a 2 px gap, with at least one row per page.
        pageSize = Math.max(1, (listBottom - listTop - 4) / 24);
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        glyphs.clear();
        // controller.all() is already in display order.
        lessons = controller.all().stream()
                .filter(result -> chapter.equals("all")
                        || controller.book().chapterOf(result.step().id()).equals(chapter))
                .toList();
        pageCount = Math.max(1, (lessons.size() + pageSize - 1) / pageSize);
        // The first build opens on the page of the lesson the guide shows, or page 0.
        if (!positioned) {
            page = Math.max(0, lessons.stream().map(result -> result.step().id()).toList()
                    .indexOf(parent.lesson())) / pageSize;
            positioned = true;
        }
        page = Math.clamp(page, 0, pageCount - 1);
        // Up to three recommendations share the band right of its label.
        int left = x + 18 + font.width(tr("recommended").getString());
        int slot = (x + w - 10 - left) / 3;
        List<GuideResult> recommended = controller.recommendations("all", chapter);
        for (int i = 0; i < recommended.size(); i++) {
            entry(left + i * slot, y + 45, slot - 4, recommended.get(i));
        }
        List<GuideResult> visible = lessons.stream().skip((long) page * pageSize).limit(pageSize).toList();
        for (int i = 0; i < visible.size(); i++) {
            entry(x + 12, listTop + 3 + i * 24, w - 24, visible.get(i));
        }
        button(x + w - 29, y + 9, 20, Component.literal("×"), b -> onClose()).setTooltip(Tooltip.create(tr("back")));
        button(x + 10, y + h - 32, 78, tr("back"), b -> onClose());
        Button previous = button(x + w - 100, y + h - 32, 20, Component.literal("<"), b -> changePage(page - 1));
        previous.active = page > 0;
        previous.setTooltip(Tooltip.create(tr("prev")));
        Button next = button(x + w - 30, y + h - 32, 20, Component.literal(">"), b -> changePage(page + 1));
        next.active = page < pageCount - 1;
        next.setTooltip(Tooltip.create(tr("next")));
        // The snapshot is taken after building, so tick only rebuilds on a later status change.
        lastProgress = progressShape();
    }

    /**
     * One lesson: its icon in a slot and its title, both picking it, and its status glyph painted
     * at the right end. Both buttons look chosen while the guide shows the lesson.
     */
    private void entry(int bx, int by, int bw, GuideResult result) {
        String id = result.step().id();
        Component name = Component.literal(controller.book().text(id, "title", controller.korean()));
        for (InventoryButton button : List.of(
                new InventoryButton(bx, by, 22, 22, name, b -> pick(id), () -> parent.lesson().equals(id),
                        VisualLessonPanel.item(controller.book().icon(id)), true),
                new InventoryButton(bx + 24, by, bw - 36, 22, name, b -> pick(id), () -> parent.lesson().equals(id),
                        ItemStack.EMPTY, false))) {
            button.setTooltip(Tooltip.create(name));
            addRenderableWidget(button);
        }
        glyphs.add(new Glyph(result.status(), bx + bw - 10, by + 7));
    }

    private void pick(String id) {
        parent.showLesson(id);
        minecraft.setScreen(parent);
    }

    private Button button(int bx, int by, int bw, Component label, Button.OnPress click) {
        return addRenderableWidget(new InventoryButton(bx, by, bw, 20, label, click, () -> false, ItemStack.EMPTY, false));
    }

    private void changePage(int target) {
        int next = Math.clamp(target, 0, pageCount - 1);
        if (next != page) {
            page = next;
            rebuild();
        }
    }

    // Fingerprint of every step's status, used to rebuild the list when progress changes.
    private String progressShape() {
        return controller.all().stream()
                .map(result -> result.step().id() + result.status())
                .reduce("", String::concat);
    }

    @Override
    public void tick() {
        // Outside demo mode, the screen closes once the player or level is gone.
        if (!controller.demo() && (minecraft.player == null || minecraft.level == null)) {
            onClose();
            return;
        }
        if (++ticks % 40 == 0) {
            controller.refresh();
        }
        if (!lastProgress.equals(progressShape())) {
            rebuild();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Closing returns to the chapter list, which in turn returns to the guide.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(new ChapterScreen(parent));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0x990C0B12);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        GuideStyle.frame(g, x, y, w, h);
        // The header names the chapter after the title; any id without a chapter is "all".
        Guidebook.Chapter current = controller.book().chapter(chapter);
        g.renderItem(VisualLessonPanel.item(current == null ? "minecraft:bookshelf" : current.icon()), x + 11, y + 11);
        g.drawString(font, title, x + 34, y + 10, GuideStyle.INK, false);
        String name = current == null ? Component.translatable("nextstep.chapter.all").getString()
                : current.title(controller.korean());
        int nameX = x + 40 + font.width(title.getString());
        g.drawString(font, font.plainSubstrByWidth(name, Math.max(1, x + w - 34 - nameX)), nameX, y + 10,
                GuideStyle.MUTED, false);
        String context = tr("context", controller.packVersion(), controller.questStatus(),
                tr(controller.expectedMods() ? "mods_ok" : "mods_missing")).getString();
        g.drawString(font, font.plainSubstrByWidth(context, w - 22), x + 11, y + 29, GuideStyle.MUTED, false);
        GuideStyle.bevel(g, x + 8, y + 42, w - 16, 28, GuideStyle.PAPER, true);
        g.drawString(font, tr("recommended"), x + 12, y + 52, GuideStyle.INK, false);
        GuideStyle.bevel(g, x + 8, listTop, w - 16, listBottom - listTop, 0xFF96949F, true);
        if (lessons.isEmpty()) {
            g.drawString(font, tr("empty"), x + 14, listTop + 9, GuideStyle.INK, false);
        }
        // page is zero-based but shown one-based, centred between the arrows.
        String pages = tr("page", page + 1, pageCount).getString();
        g.drawString(font, pages, x + w - 65 - font.width(pages) / 2, y + h - 26, GuideStyle.INK, false);
        for (Renderable widget : renderables) {
            widget.render(g, mx, my, partial);
        }
        for (Glyph glyph : glyphs) {
            GuideStyle.status(g, glyph.status(), glyph.x(), glyph.y());
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // The wheel pages only inside the list area and only when there is more than one page.
        if (mx >= x + 8 && mx < x + w - 8 && my >= listTop && my < listBottom && pageCount > 1) {
            changePage(page - (int) Math.signum(vertical));
            return true;
        }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }
}
