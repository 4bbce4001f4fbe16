/*
 * Draws the inspection section of a screen from the latest client inspection report, as a vertical
 * flow. Each helper paints at the running y and then advances it, and render returns the final y
 * so that the caller can place what comes next. The mode selects the materials view or the stock
 * view; any other value shows machines and network. Before that, status lines cover the demo,
 * unsupported, no-report, stale and snapshot states. Hovering a row sends a multi-line tooltip to
 * the supplied consumer. All labels are translation keys prefixed "nextstep.inspect.".
 */
package dev.nextstep.client;

import dev.nextstep.inspection.InspectionReport;
import dev.nextstep.inspection.recipe.IngredientNeed;
import dev.nextstep.inspection.recipe.RecipePlan;
import dev.nextstep.inspection.recipe.RecipeReport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class InspectionPanel {
    private final GuiGraphics g;
    private final Font font;
    private final int x;
    private final int width;
    private final int mx;
    private final int my;
    private final Consumer<Component> tooltip;
    private int y;

    private InspectionPanel(GuiGraphics g, Font font, int x, int y, int width, int mx, int my, Consumer<Component> tooltip) {
        this.g = g;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.mx = mx;
        this.my = my;
        this.tooltip = tooltip;
    }

    /**
     * A fresh panel is built for each call, so no state carries over between frames except through
     * the return value.
     */
    static int render(GuiGraphics g, Font font, int x, int y, int width, String mode, int mx, int my,
                      Consumer<Component> tooltip) {
        InspectionPanel panel = new InspectionPanel(g, font, x, y, width, mx, my, tooltip);
        panel.draw(mode);
        return panel.y;
    }

    private static Component tr(String key, Object... args) {
        return Component.translatable("nextstep.inspect." + key, args);
    }

    /**
     * In the demo, unsupported and waiting states, a single message replaces all content. A stale
     * report is still drawn, but with a warning first.
     */
    private void draw(String mode) {
        if (GuideController.INSTANCE.demo()) { paragraph(tr("preview"), GuideStyle.MUTED); return; }
        if (!ClientInspection.supported()) { paragraph(tr("server_required"), GuideStyle.AMBER); return; }
        InspectionReport report = ClientInspection.report();
        if (report == null) { paragraph(tr("waiting"), GuideStyle.MUTED); return; }
        if (!ClientInspection.fresh()) paragraph(tr("stale"), GuideStyle.AMBER);
        paragraph(tr("scope_line", tr("scope." + report.scope())), GuideStyle.MUTED);
        // Ticks are divided by 20 to give seconds, and integer division truncates, so 59 ticks
        // shows as 2.
        if (report.sourceState().equals("snapshot")) paragraph(tr("snapshot", report.ageTicks() / 20L), GuideStyle.AMBER);
        else if (report.sourceState().equals("unavailable")) paragraph(tr("scope_unavailable"), GuideStyle.AMBER);
        if (mode.equals("materials")) materials(report);
        else if (mode.equals("stock")) stocks(report);
        else machines(report);
    }

    private void materials(InspectionReport report) {
        RecipeReport recipe = report.recipe();
        y += 6;
        heading(tr("recipe_target", name(recipe.targetItem())));
        // The status explanation appears only when the status is not "ready". It is muted when
        // there are no plans, and drawn in ink when plans follow.
        if (!recipe.status().equals("ready")) {
            paragraph(tr("recipe.status." + recipe.status()), recipe.plans().isEmpty() ? GuideStyle.MUTED : GuideStyle.INK);
        }
        paragraph(tr("direct_only"), GuideStyle.MUTED);
        if (recipe.candidatesTruncated()) paragraph(tr("recipes_limited"), GuideStyle.AMBER);
        int index = 0;
        for (RecipePlan plan : recipe.plans()) {
            y += 9;
            // Plans are numbered from 1, and an unknown missing count is shown as "?".
            heading(tr("plan", ++index, plan.outputPerCraft(), plan.missingUnits() == null ? "?" : plan.missingUnits()));
            for (IngredientNeed ingredient : grouped(plan.ingredients())) {
                List<String> alternatives = ingredient.alternatives();
                // The first alternative supplies both the icon and the name. An ingredient with no
                // alternatives shows a barrier, and with three alternatives the label reads the
                // first name plus 2 others.
                String item = alternatives.isEmpty() ? "minecraft:barrier" : alternatives.getFirst();
                Component label = alternatives.size() < 2 ? name(item)
                        : tr("alternatives", name(item), alternatives.size() - 1);
                Component counts = tr("need", ingredient.required(), ingredient.allocated(),
                        ingredient.missing() == null ? "?" : ingredient.missing());
                // An unknown shortfall is muted, a positive shortfall is amber, and zero or less
                // is green.
                int color = ingredient.missing() == null ? GuideStyle.MUTED
                        : ingredient.missing() > 0 ? GuideStyle.AMBER : GuideStyle.GREEN;
                // The tooltip lists at most 16 alternative names.
                row(item, label, counts, color, alternatives.stream().limit(16).map(InspectionPanel::name).toList());
                if (!ingredient.consumed()) paragraph(tr("reusable"), GuideStyle.MUTED);
            }
        }
        if (!report.quantitiesComplete()) paragraph(tr("incomplete"), GuideStyle.AMBER);
        notes(report.notes());
    }

    private void stocks(InspectionReport report) {
        y += 6;
        heading(tr("stock_total", report.distinctItems(), report.totalItems()));
        paragraph(tr("stock_order"), GuideStyle.MUTED);
        // Rows follow the order of the report's list, and each one shows the item name in ink with
        // its count.
        for (InspectionReport.Stock stock : report.stocks()) {
            row(stock.item(), name(stock.item()), tr("quantity", stock.count()), GuideStyle.INK, List.of(name(stock.item())));
        }
        // The truncation notice reports how many stocks are actually shown.
        if (report.stocksTruncated()) paragraph(tr("stock_limited", report.stocks().size()), GuideStyle.AMBER);
        if (report.stocks().isEmpty()) paragraph(tr("empty_stock"), GuideStyle.MUTED);
        notes(report.notes());
    }

    /**
     * Merges ingredients that have the same alternatives in the same order and the same consumed
     * flag, keeping the first-seen order. Counts are summed, and missing becomes null if either
     * side is unknown. For example, iron with required 2, allocated 1, missing 1 plus iron with
     * required 3, allocated 3, missing 0 gives required 5, allocated 4, missing 1.
     */
    private static List<IngredientNeed> grouped(List<IngredientNeed> inputs) {
        Map<String, IngredientNeed> rows = new LinkedHashMap<>();
        for (IngredientNeed input : inputs) {
            String key = String.join("|", input.alternatives()) + ":" + input.consumed();
            rows.merge(key, input, (a, b) -> new IngredientNeed(a.alternatives(), a.required() + b.required(),
                    a.allocated() + b.allocated(),
                    a.missing() == null || b.missing() == null ? null : a.missing() + b.missing(), a.consumed()));
        }
        return List.copyOf(rows.values());
    }

    private void machines(InspectionReport report) {
        InspectionReport.Machine machine = report.machine();
        y += 6;
        heading(tr("machine_title"));
        // An empty item id means there is no machine to picture, so only the status text is drawn.
        // Otherwise the machine's position becomes the tooltip detail.
        if (!machine.item().isEmpty()) {
            row(machine.item(), name(machine.item()), tr("machine.status." + machine.status()), GuideStyle.INK,
                    List.of(Component.literal(machine.position())));
        } else {
            paragraph(tr("machine.status." + machine.status()), GuideStyle.MUTED);
        }
        // A negative capacity hides the energy line entirely. Zero or less stored energy is drawn
        // in amber.
        if (machine.capacity() >= 0) paragraph(tr("energy", machine.energy(), machine.capacity()),
                machine.energy() > 0 ? GuideStyle.INK : GuideStyle.AMBER);
        if (machine.total() > 0) paragraph(tr("process", machine.progress(), machine.total()), GuideStyle.INK);
        notes(machine.facts());
        y += 10;
        heading(tr("network_title"));
        InspectionReport.Network network = report.network();
        paragraph(tr("network.status." + network.status()), network.status().equals("ready")
                ? GuideStyle.INK : GuideStyle.AMBER);
        Map<String, Long> metrics = network.metrics();
        // Metrics are listed only for a ready network, and any metric the report lacks shows as 0.
        if (network.status().equals("ready")) {
            paragraph(tr("network_power", metrics.getOrDefault("stored_ae", 0L)), GuideStyle.INK);
            paragraph(tr("network_channels", metrics.getOrDefault("channels", 0L),
                    metrics.getOrDefault("channel_failures", 0L)), GuideStyle.INK);
            paragraph(tr("network_parts", metrics.getOrDefault("terminals", 0L),
                    metrics.getOrDefault("providers", 0L), metrics.getOrDefault("patterns", 0L)), GuideStyle.INK);
            paragraph(tr("network_cpus", metrics.getOrDefault("cpus", 0L), metrics.getOrDefault("busy_cpus", 0L),
                    metrics.getOrDefault("waiting_items", 0L)), GuideStyle.INK);
        }
        notes(network.facts());
        y += 10;
        heading(tr("automatic_title"));
        // Only these six step ids count toward automation. They are sorted alphabetically and
        // titled from the guidebook in the current language.
        List<String> functional = report.checkedSteps().stream()
                .filter(checked -> List.of("presses", "power_ready", "storage_link", "network_ready", "return_path", "first_job").contains(checked))
                .sorted().toList();
        if (functional.isEmpty()) paragraph(tr("automatic_none"), GuideStyle.MUTED);
        for (String id : functional) {
            paragraph(Component.literal("✓ ").append(GuideController.INSTANCE.book().text(id, "title", GuideController.INSTANCE.korean())), GuideStyle.GREEN);
        }
        paragraph(tr("job_proof"), GuideStyle.MUTED);
    }

    private void notes(List<String> facts) {
        if (facts.isEmpty()) return;
        y += 5;
        for (String fact : facts) {
            Component value = tr("fact." + fact);
            // A translatable component with no translation renders as its own key, so matching the
            // key detects an unknown fact and swaps in a generic message.
            if (value.getString().equals("nextstep.inspect.fact." + fact)) value = tr("unsupported_fact");
            paragraph(value, GuideStyle.MUTED);
        }
    }

    /**
     * Each row is a 20-pixel slot with the item inside, a label line and a coloured second line
     * beside it, and it advances y by 29. The hover area is 27 pixels tall from the row's top.
     */
    private void row(String id, Component label, Component second, int color, List<Component> details) {
        int top = y;
        GuideStyle.slot(g, x, y + 2, 20);
        g.renderItem(stack(id), x + 2, y + 4);
        String value = label.getString();
        // Text wider than width - 28 is cut to width - 34, but never below 1 pixel, and then an
        // ellipsis is appended.
        if (font.width(value) > width - 28) value = font.plainSubstrByWidth(value, Math.max(1, width - 34)) + "…";
        g.drawString(font, value, x + 26, y + 1, GuideStyle.INK, false);
        String counts = second.getString();
        if (font.width(counts) > width - 28) counts = font.plainSubstrByWidth(counts, Math.max(1, width - 34)) + "…";
        g.drawString(font, counts, x + 26, y + 13, color, false);
        if (mx >= x && mx < x + width && my >= top && my < top + 27) {
            // The tooltip stacks the label, the second line and every detail, each on its own
            // line.
            Component full = label.copy().append("\n").append(second);
            for (Component detail : details) full = full.copy().append("\n").append(detail);
            tooltip.accept(full);
        }
        y += 29;
    }

    private void heading(Component label) { paragraph(label, GuideStyle.INK); y += 4; }

    private void paragraph(Component text, int color) {
        // Text wraps at no less than 24 pixels. Each line takes 12 pixels, plus 3 more after the
        // paragraph.
        for (FormattedCharSequence line : font.split(text, Math.max(24, width))) {
            g.drawString(font, line, x, y, color, false);
            y += 12;
        }
        y += 3;
    }

    static Component name(String id) { return stack(id).getHoverName(); }

    /**
     * An unparsable or unregistered id yields a barrier stack, so name() then shows the barrier's
     * name.
     */
    private static ItemStack stack(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location != null && BuiltInRegistries.ITEM.containsKey(location)
                ? new ItemStack(BuiltInRegistries.ITEM.get(location)) : new ItemStack(Items.BARRIER);
    }
}
