/*
 * Paged chapter picker opened over GuideScreen. init centres a frame, builds the id list with
 * "all" first followed by each book chapter, and on first init jumps to the page holding the
 * parent's selected chapter. rebuild recreates the chapter buttons for the current page and the
 * close, back and page buttons, then records a progress fingerprint. tick refreshes the controller
 * periodically and rebuilds whenever the fingerprint changes, so the counts fixed inside each
 * button stay current. Choosing a chapter stores it on the parent and opens its lesson index;
 * closing returns to the parent.
 */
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ChapterScreen extends Screen {

    /**
     * Both the screen returned to on close and the holder of the selected chapter.
     */
    private final GuideScreen parent;
    private final GuideController controller = GuideController.INSTANCE;
    private List<String> chapterIds = List.of();
    /**
     * Layout values come from init; page is zero-based and ticks paces the periodic refresh.
     */
    private int x, y, w, h, listTop, listBottom, page, pageCount = 1, pageSize, ticks;
    /**
     * Makes the jump to the selected chapter happen only on the first init; later inits, such as
     * after a resize, keep the current page, clamped.
     */
    private boolean positioned;
    private String lastProgress = "";

    public ChapterScreen(GuideScreen parent) {
        super(Component.translatable("nextstep.chapter.title"));
        this.parent = parent;
    }

    private Component tr(String key, Object... args) {
        return Component.translatable("nextstep." + key, args);
    }

    @Override
    protected void init() {
        // The frame is at most 448 by 320 with a 10-pixel margin. Rows are 48 pixels: with h 320
        // the list is 230 tall, and (230 - 4) / 48 gives 4 rows per page.
        w = Math.min(448, width - 20);
        h = Math.min(320, height - 20);
        x = (width - w) / 2;
        y = (height - h) / 2;
        listTop = y + 47;
        listBottom = y + h - 43;
        pageSize = Math.max(1, (listBottom - listTop - 4) / 48);
        List<String> entries = new ArrayList<>();
        entries.add("all");
        controller.book().chapters().forEach(chapter -> entries.add(chapter.id()));
        chapterIds = List.copyOf(entries);
        // Ceiling division with a minimum of 1: 9 ids at 4 per page give (9 + 3) / 4 = 3 pages.
        pageCount = Math.max(1, (chapterIds.size() + pageSize - 1) / pageSize);
        if (!positioned) {
            // indexOf gives -1 for an unknown selection, which max turns into page 0; index 5 at 4
            // per page gives page 1.
            page = Math.max(0, chapterIds.indexOf(parent.selectedChapter())) / pageSize;
            positioned = true;
        }
        // Keeps page valid after a resize lowers the page count.
        page = Math.clamp(page, 0, pageCount - 1);
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        // The cast to long keeps the skip count from overflowing int.
        List<String> visible = chapterIds.stream().skip((long) page * pageSize).limit(pageSize).toList();
        for (int i = 0; i < visible.size(); i++) {
            addRenderableWidget(new ChapterButton(x + 10, listTop + 2 + i * 48, w - 20, 46, visible.get(i)));
        }
        // Both the corner × and the back button return to the parent screen.
        nav(x + w - 29, y + 9, 20, Component.literal("×"), b -> onClose()).setTooltip(Tooltip.create(tr("back")));
        nav(x + 10, y + h - 32, 78, tr("back"), b -> onClose());
        Button previous = nav(x + w - 100, y + h - 32, 20, Component.literal("<"), b -> changePage(page - 1));
        // Prev and next are disabled at the ends, and changePage also clamps.
        previous.active = page > 0;
        Button next = nav(x + w - 30, y + h - 32, 20, Component.literal(">"), b -> changePage(page + 1));
        next.active = page < pageCount - 1;
        // Snapshot that tick compares against to detect progress changes.
        lastProgress = progressShape();
    }

    public void chooseChapter(String id) {
        // Ignores ids that are neither "all" nor a known chapter.
        if (!id.equals("all") && controller.book().chapter(id) == null) {
            return;
        }
        parent.selectChapter(id);
        minecraft.setScreen(new LessonIndexScreen(parent, id));
    }

    private void changePage(int target) {
        // Rebuilds only when the page actually changes, so scrolling past either end does nothing.
        int next = Math.clamp(target, 0, pageCount - 1);
        if (next != page) {
            page = next;
            rebuild();
        }
    }

    // Fingerprint of every step's status, used to rebuild the list when progress changes.
    private String progressShape() {
        // Concatenates each step id with its status in controller order, so any status change
        // alters the string.
        return controller.all().stream()
                .map(result -> result.step().id() + result.status())
                .reduce("", String::concat);
    }

    /**
     * "all" keeps every result; any other id keeps the results whose step belongs to that chapter.
     */
    private List<GuideResult> results(String id) {
        return controller.all().stream()
                .filter(result -> id.equals("all")
                        || controller.book().chapterOf(result.step().id()).equals(id))
                .toList();
    }

    /**
     * A null chapter, meaning "all" or an unknown id, falls back to the all-chapters label.
     */
    private String chapterTitle(String id) {
        Guidebook.Chapter chapter = controller.book().chapter(id);
        return chapter == null
                ? tr("chapter.all").getString() : chapter.title(controller.korean());
    }

    private String description(String id) {
        Guidebook.Chapter chapter = controller.book().chapter(id);
        return chapter == null ? tr("chapter.all_description").getString()
                : chapter.description(controller.korean());
    }

    private ItemStack icon(String id) {
        Guidebook.Chapter chapter = controller.book().chapter(id);
        if (chapter == null) {
            return new ItemStack(Items.BOOK);
        }
        ResourceLocation key = ResourceLocation.tryParse(chapter.icon());
        return key != null && BuiltInRegistries.ITEM.containsKey(key)
                ? new ItemStack(BuiltInRegistries.ITEM.get(key)) : new ItemStack(Items.BOOK);
    }

    /**
     * Truncates to fit limit pixels, including the ellipsis, leaving at least 1 pixel for text.
     */
    private String ellipsis(String value, int limit) {
        return font.width(value) <= limit ? value
                : font.plainSubstrByWidth(value, Math.max(1, limit - font.width("…"))) + "…";
    }

    /**
     * done counts COMPLETE results, while total counts the book's steps in the chapter. Both are
     * fixed when the button is built, which is why progress changes trigger a rebuild.
     */
    private final class ChapterButton extends Button {

        private final String id;
        private final int done;
        private final int total;

        private ChapterButton(int bx, int by, int bw, int bh, String id) {
            super(bx, by, bw, bh, Component.literal(chapterTitle(id)),
                    b -> chooseChapter(id), DEFAULT_NARRATION);
            this.id = id;
            done = (int) results(id).stream().filter(r -> r.status() == Status.COMPLETE).count();
            total = (int) controller.book().steps().stream()
                    .filter(step -> id.equals("all")
                            || controller.book().chapterOf(step.id()).equals(id)).count();
            setTooltip(Tooltip.create(getMessage().copy()
                    .append("\n").append(tr("progress", done, total))
                    .append("\n").append(description(id))));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            boolean selected = parent.selectedChapter().equals(id);
            // The selected row gets its own face and an outline, as does a focused row; a hovered
            // row gets a lighter face.
            int face = selected ? 0xFFE3DFCA : isHoveredOrFocused() ? 0xFFE4E3EB : GuideStyle.FRAME;
            GuideStyle.bevel(g, getX(), getY(), getWidth(), getHeight(), face, !selected);
            if (selected || isFocused()) {
                g.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFF8D7A4D);
            }
            GuideStyle.slot(g, getX() + 7, getY() + 8, 24);
            g.renderItem(icon(id), getX() + 11, getY() + 12);
            int tx = getX() + 38;
            String amount = done + " / " + total;
            // Reserves at least 52 pixels for the count, and the title gets the remaining width
            // minus 49.
            int progressWidth = Math.max(52, font.width(amount) + 6);
            g.drawString(font, ellipsis(getMessage().getString(),
                    getWidth() - 49 - progressWidth), tx, getY() + 6, GuideStyle.INK, false);
            g.drawString(font, amount, getX() + getWidth() - 7 - font.width(amount),
                    getY() + 6, done == total && total > 0 ? GuideStyle.GREEN : GuideStyle.MUTED, false);
            int lineY = getY() + 20;
            // Wraps the description to the width minus 46 (at least 24) and draws at most two
            // lines.
            for (FormattedCharSequence line : font.split(Component.literal(description(id)),
                    Math.max(24, getWidth() - 46)).stream().limit(2).toList()) {
                g.drawString(font, line, tx, lineY, GuideStyle.MUTED, false);
                lineY += 10;
            }
            int trackX = getX() + 7;
            int trackY = getY() + 36;
            GuideStyle.bevel(g, trackX, trackY, 24, 4, 0xFF929099, true);
            // The bar's interior is 22 pixels: 3 of 8 gives 22 * 3 / 8 = 8. Math.max avoids
            // dividing by zero for an empty chapter.
            int fill = 22 * done / Math.max(1, total);
            if (fill > 0) {
                g.fill(trackX + 1, trackY + 1, trackX + 1 + fill, trackY + 3, 0xFF70955B);
            }
        }
    }

    /**
     * Returns the added button so callers can set its tooltip or active flag.
     */
    private Button nav(int bx, int by, int bw, Component label, Button.OnPress action) {
        return addRenderableWidget(new NavigationButton(bx, by, bw, label, action));
    }

    private final class NavigationButton extends Button {

        private NavigationButton(int bx, int by, int bw, Component label, Button.OnPress action) {
            super(bx, by, bw, 20, label, action, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // A disabled button gets a grey face and muted text.
            int face = !active ? 0xFFB6B4BD : isHoveredOrFocused() ? 0xFFE4E3EB : GuideStyle.FRAME;
            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), GuideStyle.EDGE);
            GuideStyle.bevel(g, getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, face, false);
            if (isFocused()) {
                g.renderOutline(getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4, 0xFF806D3C);
            }
            String text = ellipsis(getMessage().getString(), getWidth() - 6);
            g.drawString(font, text, getX() + (getWidth() - font.width(text)) / 2,
                    getY() + 6, active ? GuideStyle.INK : GuideStyle.MUTED, false);
        }
    }

    /**
     * Closes when no world is loaded unless the controller is in demo mode. Refreshes every 40
     * ticks, about two seconds at 20 ticks per second. The fingerprint is compared every tick, so
     * changes from any source trigger a rebuild.
     */
    public void tick() {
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

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        g.fill(0, 0, width, height, 0x990C0B12);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Draws the background, frame, header, list panel and page label itself, then the widgets,
        // without calling the superclass render.
        renderBackground(g, mx, my, partial);
        GuideStyle.frame(g, x, y, w, h);
        g.renderItem(new ItemStack(Items.BOOKSHELF), x + 11, y + 11);
        g.drawString(font, title, x + 34, y + 10, GuideStyle.INK, false);
        g.drawString(font, ellipsis(tr("chapter.subtitle").getString(), w - 49), x + 11, y + 29, GuideStyle.MUTED, false);
        GuideStyle.bevel(g, x + 8, listTop, w - 16, listBottom - listTop, 0xFF96949F, true);
        // The int addition happens before the string concatenation, so page 0 of 3 shows "1 / 3".
        String pages = page + 1 + " / " + pageCount;
        g.drawString(font, pages, x + w - 65 - font.width(pages) / 2, y + h - 26, GuideStyle.INK, false);
        for (Renderable widget : renderables) {
            widget.render(g, mx, my, partial);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Pages only inside the list area and only with more than one page. A positive vertical
        // scroll (up) goes back a page and a negative one goes forward, and the event is consumed.
        if (mx >= x + 8 && mx < x + w - 8 && my >= listTop && my < listBottom && pageCount > 1) {
            changePage(page - (int) Math.signum(vertical));
            return true;
        }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }
}
