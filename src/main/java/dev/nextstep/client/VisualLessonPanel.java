/*
 * Holds a per-lesson slideshow of action captions and draws a diagram for the current frame above
 * that frame's caption. The diagram is a top-down blueprint layer, a row of item icons, a single
 * goal icon, or a prerequisites-to-target arrow. select parses the action text into frames and
 * resets all counters. tick auto-advances while playing, and next, previous and seek stop
 * playback. render and renderExpanded both pick the diagram through drawAction, which asks the
 * shared catalog about the current lesson and frame. renderExpanded also stores the caption
 * rectangle for the caller and returns the largest scroll offset the caption allows.
 */
package dev.nextstep.client;

import dev.nextstep.core.ActionVisualCatalog;
import dev.nextstep.core.Blueprint;
import dev.nextstep.core.GuideResult;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 단계별 2D 설명 애니메이션.
 * 준비 단계의 항목 흐름, 재료 제작의 행동 단위 적층, 현재 실측 배치의 상면 진행을 한 패널에서 표시한다.
 */
public final class VisualLessonPanel {
    /**
     * Also sets the blueprint layer cycle: each layer stays on screen for this many animation
     * ticks.
     */
    private static final int FRAME_TICKS = 150; // 7.5초
    private static final ActionVisualCatalog VISUALS = new ActionVisualCatalog();

    /**
     * Together with source, this is the key select compares, so selecting the same id and text
     * again keeps the current frame and play state.
     */
    private String lesson = "";
    private String source = "";
    private List<String> actions = List.of();
    private int frame;
    private int frameTicks;
    /**
     * Unlike frameTicks, this is never reset by advance or seek, so the arrow pulse, layer cycle
     * and cell highlight keep running across frames; animate bumps it even when paused.
     */
    private int animationTicks;
    private boolean playing = true;
    /**
     * Left, top, right and bottom of the scrollable caption, written only by renderExpanded; all
     * zeros until that has run once.
     */
    private int[] captionBounds = {0, 0, 0, 0};

    public void select(String id, String actionText) {
        if (lesson.equals(id) && source.equals(actionText)) {
            return;
        }
        lesson = id;
        source = actionText;
        frame = 0;
        frameTicks = 0;
        animationTicks = 0;
        playing = true;
        actions = ActionVisualCatalog.parseActions(actionText);
    }

    public int frame() {
        return frame;
    }

    public int count() {
        return actions.size();
    }

    public boolean playing() {
        return playing;
    }

    public void toggle() {
        playing = !playing;
    }

    public void seek(int index) {
        // With no actions the range collapses to 0..0, so frame becomes 0 instead of -1.
        frame = Math.clamp(index, 0, Math.max(0, actions.size() - 1));
        frameTicks = 0;
        playing = false;
    }

    public void animate() {
        animationTicks++;
    }

    public int[] captionBounds() {
        // A copy is returned so callers cannot alter the stored rectangle.
        return captionBounds.clone();
    }

    public void next() {
        advance(1);
        playing = false;
    }

    public void previous() {
        advance(-1);
        playing = false;
    }

    private void advance(int direction) {
        if (!actions.isEmpty()) {
            // Wraps both ways, e.g. with 4 actions frame 0 minus 1 gives 3 and frame 3 plus 1
            // gives 0.
            frame = Math.floorMod(frame + direction, actions.size());
        }
        frameTicks = 0;
    }

    public void tick() {
        if (!playing || actions.isEmpty()) {
            return;
        }
        animationTicks++;
        // After 150 playing ticks the frame moves on, and advance resets frameTicks to start the
        // next 7.5 second count.
        if (++frameTicks >= FRAME_TICKS) {
            advance(1);
        }
    }

    public void render(GuiGraphics g, Font font, GuideResult lessonResult, Blueprint plan, int x, int y, int width,
            int height, int mouseX, int mouseY, Function<String, ItemStack> lessonIcon, Consumer<Component> tooltip,
            boolean korean) {
        // Below 32 pixels there is no room for title, diagram and caption, so nothing is drawn.
        if (actions.isEmpty() || height < 32) {
            return;
        }
        boolean spatial = plan != null && VISUALS.placement(lesson, frame);
        // The title follows the same branch order as drawAction: a blueprint layer or item row
        // reads as steps, otherwise goal when a plan exists and preparation when none does.
        Component title = tr(!spatial && VISUALS.items(lesson, frame).isEmpty()
                ? (plan != null ? "lesson_goal" : "preparation")
                : "steps");
        g.drawString(font, title, x, y, GuideStyle.INK, false);
        String position = (frame + 1) + " / " + actions.size();
        g.drawString(font, position, x + width - font.width(position), y, GuideStyle.MUTED, false);

        // The caption takes a third of the height, kept between 22 and 34. For height 90 it gets
        // 30, and the diagram gets 90 - 30 - 18 = 42 below a 13 pixel title row.
        int captionHeight = Math.min(34, Math.max(22, height / 3));
        int diagramY = y + 13;
        int diagramHeight = Math.max(20, height - captionHeight - 18);
        drawAction(g, font, lessonResult, plan, x, diagramY, width, diagramHeight, mouseX, mouseY, lessonIcon, tooltip, korean);

        int captionY = diagramY + diagramHeight + 5;
        String caption = actions.get(frame);
        List<FormattedCharSequence> lines = font.split(Component.literal(caption), width - 4);
        // Caps the lines at what fits below the diagram at 10 pixels each, between 1 and 3. In the
        // height 90 example captionY is 60, so (90 - 60) / 10 = 3.
        int lineLimit = Math.min(3, Math.max(1, (y + height - captionY) / 10));
        for (int i = 0; i < Math.min(lines.size(), lineLimit); i++) {
            g.drawString(font, lines.get(i), x + 2, captionY + i * 10, GuideStyle.INK, false);
        }
        // Covers the end of the last shown line with paper colour and draws an ellipsis there to
        // mark cut-off text.
        if (lines.size() > lineLimit) {
            g.fill(x + width - 13, captionY + (lineLimit - 1) * 10, x + width, captionY + lineLimit * 10, GuideStyle.PAPER);
            g.drawString(font, "…", x + width - 11, captionY + (lineLimit - 1) * 10, GuideStyle.INK, false);
        }
        // Hovering the caption shows the full untrimmed text.
        if (inside(mouseX, mouseY, x, captionY, width, lineLimit * 10)) {
            tooltip.accept(Component.literal(caption));
        }
    }

    public int renderExpanded(GuiGraphics g, Font font, GuideResult result, Blueprint plan, int x, int y, int width, int height,
            int scroll, int mx, int my, Function<String, ItemStack> icon, Consumer<Component> tooltip, boolean korean) {
        if (actions.isEmpty()) {
            return 0;
        }
        List<FormattedCharSequence> lines = font.split(Component.literal(actions.get(frame)), width - 6);
        // The diagram is capped at 92 pixels and yields up to 66 pixels (six 11 pixel lines) to
        // the caption. For height 150 and 3 lines: 150 - 14 - 33 = 103, capped to 92.
        int diagramHeight = Math.max(20, Math.min(92, height - 14 - Math.min(lines.size() * 11, 66)));
        drawAction(g, font, result, plan, x, y, width, diagramHeight, mx, my, icon, tooltip, korean);
        int captionY = y + diagramHeight + 6;
        int available = Math.max(12, y + height - captionY - 9);
        captionBounds = new int[] {x + 2, captionY, x + width - 2, y + height - 8};
        // Scroll range is the caption overflow, e.g. 10 lines (110 pixels) in 60 available pixels
        // gives 50; a caption that fits gives 0.
        int maximum = Math.max(0, lines.size() * 11 - available);
        int offset = Math.clamp(scroll, 0, maximum);
        // Clipping hides lines pushed above or below the caption area by the scroll offset.
        g.enableScissor(x, captionY, x + width, y + height - 8);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 2, captionY + i * 11 - offset, GuideStyle.INK, false);
        }
        g.disableScissor();
        return maximum;
    }

    private void drawAction(GuiGraphics g, Font font, GuideResult result, Blueprint plan, int x, int y, int width, int height,
            int mx, int my, Function<String, ItemStack> icon, Consumer<Component> tooltip, boolean korean) {
        // Branch order matters: a placement frame with a plan wins over listed items, and the goal
        // icon is drawn only when a plan exists but the frame has neither.
        List<String> actionItems = VISUALS.items(lesson, frame);
        if (plan != null && VISUALS.placement(lesson, frame)) {
            drawBlueprint(g, font, plan, x, y, width, height, mx, my, tooltip, korean);
        } else if (!actionItems.isEmpty()) {
            drawActionItems(g, font, actionItems, x, y, width, height, mx, my, tooltip);
        } else if (plan != null) {
            // The goal icon is 16 to 30 pixels, leaving 14 pixels under it for the label.
            int size = Math.min(30, Math.max(16, height - 14));
            int px = x + (width - size) / 2;
            int py = y + Math.max(0, (height - size - 12) / 2);
            ItemStack goal = icon.apply(result.step().id());
            drawItem(g, goal, px, py, size, false);
            if (height >= 30) {
                g.drawCenteredString(font, tr("lesson_goal"), x + width / 2, y + height - 9, GuideStyle.MUTED);
            }
            if (inside(mx, my, px, py, size, size)) {
                tooltip.accept(goal.getHoverName());
            }
        } else {
            drawPreparation(g, font, result, x, y, width, height, mx, my, icon, tooltip);
        }
    }

    private void drawActionItems(GuiGraphics g, Font font, List<String> ids, int x, int y, int width, int height,
            int mx, int my, Consumer<Component> tooltip) {
        int gap = 5;
        // Icons share the width evenly and stay between 12 and 40 pixels. For width 200, 3 ids and
        // height 60: (200 - 10) / 3 = 63 and 60 - 13 = 47, so the size is 40.
        int size = Math.max(12, Math.min(40, Math.min(height - 13, (width - gap * (ids.size() - 1)) / ids.size())));
        int rowWidth = ids.size() * size + (ids.size() - 1) * gap;
        int startX = x + (width - rowWidth) / 2;
        int py = y + Math.max(0, (height - size - 12) / 2);
        for (int i = 0; i < ids.size(); i++) {
            int px = startX + i * (size + gap);
            ItemStack stack = item(ids.get(i));
            drawItem(g, stack, px, py, size, false);
            if (inside(mx, my, px, py, size, size)) {
                tooltip.accept(stack.getHoverName());
            }
        }
        if (height >= 30) {
            // Names are joined with a middle dot and trimmed to the panel width.
            String names = ids.stream().map(id -> item(id).getHoverName().getString()).reduce((a, b) -> a + " · " + b).orElse("");
            names = font.plainSubstrByWidth(names, width);
            g.drawString(font, names, x + (width - font.width(names)) / 2, y + height - 9, GuideStyle.MUTED, false);
        }
    }

    private void drawPreparation(GuiGraphics g, Font font, GuideResult result, int x, int y, int width, int height,
            int mouseX, int mouseY, Function<String, ItemStack> icon, Consumer<Component> tooltip) {
        List<String> prerequisites = result.step().prerequisites();
        int size = Math.min(30, Math.max(22, height - 8));
        int centerY = y + Math.max(1, (height - size) / 2);
        int targetX = x + width - size - 8;
        int sourceX = x + 7;
        // Counts the prerequisite slots that fit between source and target while keeping 30 pixels
        // for the arrow. For width 200 and height 40: size 30, gap 162 - 7 - 30 = 125, and 125 /
        // 34 = 3.
        int available = Math.max(1, (targetX - sourceX - 30) / (size + 4));
        int shown = Math.min(Math.min(3, prerequisites.size()), available);
        // With no prerequisites, or no room for them, a compass stands in as the starting point.
        if (shown == 0) {
            drawItem(g, new ItemStack(Items.COMPASS), sourceX, centerY, size, false);
            if (inside(mouseX, mouseY, sourceX, centerY, size, size)) {
                tooltip.accept(tr("start"));
            }
        } else {
            for (int i = 0; i < shown; i++) {
                String id = prerequisites.get(i);
                int px = sourceX + i * (size + 4);
                drawItem(g, icon.apply(id), px, centerY, size, false);
                if (inside(mouseX, mouseY, px, centerY, size, size)) {
                    tooltip.accept(Component.literal(GuideController.INSTANCE.book().text(id, "title", GuideController.INSTANCE.korean())));
                }
            }
        }
        // Starts after at least one slot, so the compass case lines up with a single prerequisite.
        int arrowStart = sourceX + Math.max(1, shown) * (size + 4) + 2;
        int arrowEnd = targetX - 8;
        int arrowY = centerY + size / 2;
        g.fill(arrowStart, arrowY, arrowEnd, arrowY + 2, 0xFF8C9291);
        g.fill(arrowEnd - 3, arrowY - 2, arrowEnd - 1, arrowY + 4, 0xFF69766B);
        g.fill(arrowEnd - 1, arrowY - 1, arrowEnd + 1, arrowY + 3, 0xFF69766B);
        if (arrowEnd - arrowStart > 4) {
            // A light block slides along the arrow once every 60 animation ticks. For a 43 pixel
            // arrow at tick 30 it sits 0.5 * 40 = 20 pixels in.
            int progress = (int) ((animationTicks % 60) / 60D * (arrowEnd - arrowStart - 3));
            g.fill(arrowStart + progress, arrowY - 1, arrowStart + progress + 3, arrowY + 3, 0xFFE9DDA8);
        }
        drawItem(g, icon.apply(result.step().id()), targetX, centerY, size, true);
        // Offered for any point in the panel, after any item tooltip from the loop above.
        if (inside(mouseX, mouseY, x, y, width, height)) {
            tooltip.accept(tr("preparation_hint"));
        }
    }

    /** 현재 파일의 실제 좌표만 사용해 모형을 위에서 내려다본 한 층만 하이라이트와 함께 순환 표시한다. */
    private void drawBlueprint(GuiGraphics g, Font font, Blueprint plan, int x, int y, int width, int height,
            int mouseX, int mouseY, Consumer<Component> tooltip, boolean korean) {
        // Air cells are dropped, so empty space and layers holding only air are never shown.
        List<Blueprint.Cell> solids = plan.cells().stream().filter(cell -> !cell.kind().equals("air")).toList();
        if (solids.isEmpty()) {
            return;
        }
        // Distinct y levels in ascending order. The index changes every FRAME_TICKS animation
        // ticks and wraps to the lowest layer.
        List<Integer> layers = solids.stream().map(Blueprint.Cell::y).distinct().sorted().toList();
        int layerIndex = Math.floorMod(animationTicks / FRAME_TICKS, layers.size());
        int layer = layers.get(layerIndex);
        List<Blueprint.Cell> visible = solids.stream().filter(cell -> cell.y() == layer)
                .sorted(Comparator.comparingInt(Blueprint.Cell::z).thenComparingInt(Blueprint.Cell::x)).toList();
        // Bounds come from the visible layer only, so each layer is re-centred and scaled on its
        // own.
        int minX = visible.stream().mapToInt(Blueprint.Cell::x).min().orElse(0);
        int maxX = visible.stream().mapToInt(Blueprint.Cell::x).max().orElse(0);
        int minZ = visible.stream().mapToInt(Blueprint.Cell::z).min().orElse(0);
        int maxZ = visible.stream().mapToInt(Blueprint.Cell::z).max().orElse(0);
        int columns = maxX - minX + 1;
        int rows = maxZ - minZ + 1;
        // A column on the right is kept for the active item icon, wider when the panel is at least
        // 245 pixels.
        int captionWidth = width >= 245 ? 79 : 55;
        int gridWidth = width - captionWidth - 7;
        int gridHeight = height - (height >= 43 ? 11 : 0);
        // Cells are 2 to 22 pixels and limited by the tighter axis. A 150 by 60 grid area with 5
        // columns and 3 rows gives min(30, 20) = 20.
        int cellSize = Math.max(2, Math.min(22, Math.min(gridWidth / columns, gridHeight / rows)));
        int gx = x + Math.max(0, (gridWidth - columns * cellSize) / 2);
        int gy = y + Math.max(0, (gridHeight - rows * cellSize) / 2);
        // 한 셀을 2.25초씩 예고한 뒤 현재 손 위치가 다음 셀로 이동한다.
        int activeIndex = Math.floorMod(animationTicks / 45, visible.size());
        // Visible cells are sorted by z then x, so the highlight walks rows in reading order, one
        // cell per 45 ticks.
        Blueprint.Cell active = visible.get(activeIndex);

        for (int i = 0; i < visible.size(); i++) {
            Blueprint.Cell cell = visible.get(i);
            int px = gx + (cell.x() - minX) * cellSize;
            int py = gy + (cell.z() - minZ) * cellSize;
            boolean focus = i == activeIndex;
            g.fill(px, py, px + cellSize, py + cellSize, focus ? 0xFF597862 : 0xFFA4ADA8);
            // Smaller cells get only a flat fill. Inner shading starts at 7 pixels and item icons
            // at 12.
            if (cellSize >= 7) {
                g.fill(px + 1, py + 1, px + cellSize - 1, py + cellSize - 1, focus ? 0xFFE4DEC5 : 0xFFC9D0CC);
                if (cellSize >= 12) {
                    scaledItem(g, item(cell.item()), px + 2, py + 2, cellSize - 4);
                }
            }
            if (focus) {
                g.renderOutline(px, py, cellSize, cellSize, 0xFF47624E);
            }
            if (inside(mouseX, mouseY, px, py, cellSize, cellSize)) {
                tooltip.accept(Component.literal(cell.label(korean)));
            }
        }
        // 모든 칸을 동시에 밝게 표시해 놓기보다 한 셀을 이미 예고하고 손이 해당 위치로 이동한다.
        if (cellSize >= 8) {
            // Puts the cursor tip at the active cell's bottom-right corner.
            int px = gx + (active.x() - minX) * cellSize + cellSize - 1;
            int py = gy + (active.z() - minZ) * cellSize + cellSize - 1;
            // Nudges the cursor 2 pixels right for the first 12 ticks of each 45 tick cell period,
            // giving a tap motion.
            drawCursor(g, px + 2 + ((animationTicks % 45) < 12 ? 2 : 0), py + 1);
        }

        // The active cell's item is repeated at 24 pixels, centred in the reserved caption column.
        int itemX = x + width - captionWidth + (captionWidth - 24) / 2;
        int itemY = y + Math.max(0, (gridHeight - 26) / 2);
        drawItem(g, item(active.item()), itemX, itemY, 24, true);
        if (inside(mouseX, mouseY, itemX, itemY, 24, 24)) {
            tooltip.accept(Component.literal(active.label(korean)));
        }
        if (height >= 43) {
            Component view = tr("top_view", layerIndex + 1, layers.size());
            g.drawString(font, font.plainSubstrByWidth(view.getString(), width), x, y + height - 9, GuideStyle.MUTED, false);
        }
        // The plan tooltip appears only left of or above the grid's top-left corner, so it does
        // not compete with cell tooltips.
        if (inside(mouseX, mouseY, x, y, width, height) && (mouseX < gx || mouseY < gy)) {
            tooltip.accept(Component.literal(plan.title(korean)).append("\n").append(tr("schematic_hint")));
        }
    }

    /**
     * Draws a slot background and an optional outline, then insets the item 3 pixels on each side.
     */
    private static void drawItem(GuiGraphics g, ItemStack item, int x, int y, int size, boolean active) {
        GuideStyle.slot(g, x, y, size);
        if (active) {
            g.renderOutline(x, y, size, size, 0xFF6C7B59);
        }
        scaledItem(g, item, x + 3, y + 3, size - 6);
    }

    private static void scaledItem(GuiGraphics g, ItemStack item, int x, int y, int size) {
        // Push and pop keep the scale from leaking into later drawing.
        g.pose().pushPose();
        g.pose().translate(x, y, 0F);
        // Item rendering is 16 pixels, so size 24 scales by 1.5.
        g.pose().scale(size / 16F, size / 16F, 1F);
        g.renderItem(item, 0, 0);
        g.pose().popPose();
    }

    /** 픽셀 화살표 커서. 글꼴이나 텍스처 없이 현재 상호작용 위치를 표시한다. */
    private static void drawCursor(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 2, y + 8, 0xFF363A35);
        g.fill(x + 2, y + 2, x + 4, y + 7, 0xFF363A35);
        g.fill(x + 4, y + 4, x + 6, y + 6, 0xFF363A35);
        g.fill(x + 1, y + 2, x + 2, y + 6, 0xFFFAF7E9);
        g.fill(x + 2, y + 4, x + 3, y + 6, 0xFFFAF7E9);
    }

    /**
     * Ids that fail to parse or are not in the item registry fall back to a book icon.
     */
    static ItemStack item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key != null && BuiltInRegistries.ITEM.containsKey(key)
                ? new ItemStack(BuiltInRegistries.ITEM.get(key)) : new ItemStack(Items.BOOK);
    }

    private static boolean inside(int mx, int my, int x, int y, int width, int height) {
        // Half-open bounds, so a pointer on the right or bottom edge is outside.
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    private static Component tr(String key, Object... args) {
        return Component.translatable("nextstep.visual." + key, args);
    }
}
