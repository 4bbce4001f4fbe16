/*
 * Keeps one client-side build preview as shared static state: a chosen blueprint, an anchor
 * position, a quarter-turn count and a list of cells, each with a placement status. begin sets the
 * blueprint. tick then moves the anchor to follow the block the player aims at until fixOrMove
 * locks it, and it re-inspects the world on every fifth call. refresh rebuilds the cell list by
 * rotating each planned offset, state and face and comparing the result with the world through
 * inspect. renderCells and renderHud read that state to draw the hologram and a progress panel,
 * and a level change or stop clears it.
 */
package dev.nextstep.client.hologram;

import dev.nextstep.NextStep;
import dev.nextstep.client.GuideController;
import dev.nextstep.client.GuideStyle;
import dev.nextstep.core.Blueprint;
import dev.nextstep.core.BlueprintCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.ModList;

public final class HologramController {
    /**
     * UNLOADED covers unloaded chunks, positions outside build height, and
     * modern_industrialization blocks whose facing cannot be read yet.
     */
    public enum CellStatus { MISSING, MATCHED, WRONG, UNLOADED }
    /**
     * One blueprint cell resolved into world space: index is its order in the blueprint, label is
     * its rotated caption, and face is either a rotated side or a facing taken from the state's
     * properties.
     */
    public record Cell(BlockPos pos, BlockState state, ItemStack icon, Direction face, String kind, CellStatus status, int index, String label) {}

    private static BlueprintCatalog catalog;
    private static Blueprint blueprint;
    private static BlockPos anchor;
    /**
     * Held as Object and compared by identity with minecraft.level in tick, so switching to
     * another level ends the preview.
     */
    private static Object level;
    /**
     * Quarter turns, kept in 0..3 by rotate.
     */
    private static int turns;
    /**
     * Counts tick calls; every fifth call forces a refresh.
     */
    private static int tick;
    /**
     * When true, the anchor stops following the crosshair and rotation is locked.
     */
    private static boolean fixed;
    private static boolean allLayers;
    /**
     * Replaced as a whole by refresh with an immutable copy, so readers always get a complete
     * snapshot.
     */
    private static List<Cell> cells = List.of();

    private HologramController() {
    }

    public static BlueprintCatalog catalog() {
        if (catalog == null) catalog = new BlueprintCatalog();
        return catalog;
    }

    public static Blueprint forLesson(String lessonId) {
        return catalog().lesson(lessonId);
    }

    public static boolean active() {
        return blueprint != null;
    }

    public static boolean fixed() {
        return fixed;
    }

    public static boolean allLayers() {
        return allLayers;
    }

    public static Blueprint blueprint() {
        return blueprint;
    }

    public static BlockPos anchor() {
        return anchor;
    }

    public static int rotation() {
        return turns;
    }

    public static List<Cell> cells() {
        return cells;
    }

    /**
     * Returns the first cell in blueprint order that is not MATCHED, so the player is guided
     * through cells in that order; returns null once every cell matches or the list is empty.
     */
    public static Cell current() {
        return cells.stream().filter(cell -> cell.status() != CellStatus.MATCHED).findFirst().orElse(null);
    }

    public static List<Cell> renderCells() {
        var current = current();
        // Blueprints with more than 128 non-air cells show only the current cell's Y layer unless
        // allLayers is set. For example, with 200 solid cells and the current cell at y=64, only
        // cells at world Y 64 remain. Air cells are drawn only when WRONG, and the output is
        // capped at 768 cells.
        boolean filter = !allLayers && blueprint != null && blueprint.cells().stream().filter(c -> !c.kind().equals("air")).count() > 128;
        return cells.stream()
                .filter(cell -> !filter || current == null || cell.pos().getY() == current.pos().getY())
                .filter(cell -> !cell.kind().equals("air") || cell.status() == CellStatus.WRONG)
                .limit(768)
                .toList();
    }

    /**
     * Rejects a blueprint when any block id or non-air item id is not registered, or when it has
     * part or cable cells and ae2 is not loaded; an empty blueprint passes.
     */
    public static boolean available(Blueprint candidate) {
        if (candidate == null) return false;
        for (Blueprint.Cell cell : candidate.cells()) {
            if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(cell.block()))) return false;
            if (!cell.kind().equals("air") && !BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(cell.item()))) return false;
            if ((cell.kind().equals("part") || cell.kind().equals("cable")) && !ModList.get().isLoaded("ae2")) return false;
        }
        return true;
    }

    /**
     * Does nothing without a level, a player or an available blueprint. Resets the anchor,
     * rotation, lock and layer mode, then closes the open screen, because tick only moves the
     * anchor while no screen is open. Finally it runs one tick at once.
     */
    public static void begin(Blueprint candidate) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || !available(candidate)) return;
        blueprint = candidate;
        level = minecraft.level;
        anchor = null;
        turns = 0;
        tick = 0;
        fixed = false;
        allLayers = false;
        cells = List.of();
        minecraft.setScreen(null);
        tick();
    }

    /**
     * Clearing the blueprint makes active() false; turns and allLayers keep their values until
     * begin resets them.
     */
    public static void stop() {
        blueprint = null;
        level = null;
        anchor = null;
        cells = List.of();
        fixed = false;
    }

    /**
     * The lock toggles only once an anchor exists, so a preview cannot be fixed while the player
     * aims at nothing.
     */
    public static void fixOrMove() {
        if (!active()) return;
        if (anchor != null) fixed = !fixed;
        refresh();
    }

    /**
     * Blocked while fixed so a locked layout cannot turn; four calls return turns to 0.
     */
    public static void rotate() {
        if (!active() || fixed) return;
        turns = (turns + 1) % 4;
        refresh();
    }

    public static void toggleLayers() {
        // Only changes what renderCells returns, so no refresh is needed.
        allLayers = !allLayers;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!active()) return;
        // A missing player or a different level object ends the preview.
        if (minecraft.level == null || minecraft.player == null || level != minecraft.level) {
            stop();
            return;
        }
        if (!fixed && minecraft.screen == null) {
            // Ray-casts 12 blocks without fluids. The anchor becomes the block next to the hit
            // face, where a placed block would go; a miss gives a null anchor and, through
            // refresh, an empty cell list.
            HitResult hit = minecraft.player.pick(12, 0, false);
            BlockPos next = hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                    ? block.getBlockPos().relative(block.getDirection())
                    : null;
            // Refreshes right away only when the anchor actually moved.
            if (!Objects.equals(next, anchor)) {
                anchor = next;
                refresh();
            }
        }
        // Periodic re-inspection picks up blocks placed or broken since the last refresh: at 20
        // ticks per second this runs four times a second.
        if (++tick % 5 == 0) refresh();
    }

    public static void refresh() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without an anchor the cells are cleared, which sends the HUD to its aim message.
        if (!active() || anchor == null || minecraft.level == null) {
            cells = List.of();
            return;
        }
        List<Cell> next = new ArrayList<>();
        int index = 0;
        for (Blueprint.Cell planned : blueprint.cells()) {
            // Offset, state, face and caption are all rotated by the same turns, so they stay
            // consistent with each other.
            Blueprint.Offset offset = Blueprint.rotate(planned.x(), planned.y(), planned.z(), turns);
            BlockPos world = anchor.offset(offset.x(), offset.y(), offset.z());
            BlockState desired = desiredState(planned, turns);
            // An explicit face is rotated by its name; Direction.byName yields null for a name it
            // does not know.
            Direction face = planned.face().isEmpty() ? null : Direction.byName(Blueprint.rotateFace(planned.face(), turns));
            // Plain blocks without a face borrow one from a facing or push_direction property that
            // the blueprint lists. It is read from the already-rotated state so it matches world
            // orientation, and the first property found wins.
            if (face == null && planned.kind().equals("block")) {
                for (String property : List.of("facing", "push_direction")) {
                    var stateProperty = desired.getBlock().getStateDefinition().getProperty(property);
                    if (stateProperty != null && planned.properties().containsKey(property) && desired.getValue(stateProperty) instanceof Direction value) {
                        face = value;
                        break;
                    }
                }
            }
            // Air cells carry no icon; other cells show the planned item in the HUD.
            ItemStack icon = planned.kind().equals("air") ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(planned.item())));
            CellStatus status = inspect(world, planned, desired, face);
            // index counts every planned cell, air included, so it equals the cell's position in
            // the blueprint.
            next.add(new Cell(world, desired, icon, face, planned.kind(), status, index++, Blueprint.rotateCaption(planned.label(GuideController.INSTANCE.korean()), turns)));
        }
        cells = List.copyOf(next);
    }

    /**
     * Starts from the block's default state, applies each listed property, then rotates the whole
     * state. floorMod lets negative counts work: -1 becomes 3, which maps to COUNTERCLOCKWISE_90.
     */
    public static BlockState desiredState(Blueprint.Cell planned, int rotation) {
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(planned.block())).defaultBlockState();
        for (Map.Entry<String, String> property : planned.properties().entrySet()) state = withProperty(state, property.getKey(), property.getValue());
        return state.rotate(switch (Math.floorMod(rotation, 4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        });
    }

    /**
     * An unknown property name or an unparsable value throws IllegalArgumentException, which
     * propagates out through desiredState and refresh.
     */
    private static <T extends Comparable<T>> BlockState withProperty(
            BlockState state,
            String name,
            String value
    ) {
        Property<T> property = (Property<T>) state.getBlock().getStateDefinition().getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("Unknown block property: " + name + " on " + state);
        }
        T parsed = property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Invalid property value: " + value));
        return state.setValue(property, parsed);
    }

    /**
     * The status comes from the first check that decides it, in this order: unloaded or
     * out-of-height position, planned air, AE2 part or cable by the part on the face, block
     * identity with alternatives, modern_industrialization facing, then each listed property.
     */
    private static CellStatus inspect(BlockPos pos, Blueprint.Cell planned, BlockState desired, Direction face) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.hasChunkAt(pos) || level.isOutsideBuildHeight(pos)) return CellStatus.UNLOADED;
        BlockState actual = level.getBlockState(pos);
        // Planned air is MATCHED only when the spot is empty; anything there makes it WRONG.
        if (planned.kind().equals("air")) return actual.isAir() ? CellStatus.MATCHED : CellStatus.WRONG;
        if (planned.kind().equals("part") || planned.kind().equals("cable")) {
            // Without ae2 the id is empty, so such a cell is usually MISSING or WRONG.
            String itemId = ModList.get().isLoaded("ae2") ? AePlacementMatcher.partId(level.getBlockEntity(pos), face) : "";
            if (planned.item().equals(itemId) || planned.alternatives().contains(itemId)) return CellStatus.MATCHED;
            // A different part already occupies this face.
            if (!itemId.isEmpty()) return CellStatus.WRONG;
            // A face that is still empty on a cable bus, on air or on a replaceable block can
            // still be placed, so it is MISSING; any other block is in the way, so it is WRONG.
            return actual.isAir() || actual.canBeReplaced() || actual.is(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("ae2:cable_bus")))
                    ? CellStatus.MISSING : CellStatus.WRONG;
        }
        String actualId = BuiltInRegistries.BLOCK.getKey(actual.getBlock()).toString();
        // An alternative block id counts as the right block but still goes through the facing and
        // property checks.
        if (actual.getBlock() != desired.getBlock() && !planned.alternatives().contains(actualId)) {
            return actual.isAir() || actual.canBeReplaced() ? CellStatus.MISSING : CellStatus.WRONG;
        }
        // Only modern_industrialization blocks have their facing read from the block entity, and a
        // null result counts as not yet known rather than wrong.
        if (face != null && planned.block().startsWith("modern_industrialization:")) {
            Direction actualFace = MiPlacementMatcher.facing(level.getBlockEntity(pos));
            if (actualFace == null) return CellStatus.UNLOADED;
            if (actualFace != face) return CellStatus.WRONG;
        }
        // Only properties the blueprint names are compared, so other state values may differ; a
        // property the actual block lacks is skipped.
        for (String property : planned.properties().keySet()) {
            Property<? extends Comparable<?>> stateProperty = desired.getBlock().getStateDefinition().getProperty(property);
            if (actual.hasProperty(stateProperty) && !actual.getValue(stateProperty).equals(desired.getValue(stateProperty))) return CellStatus.WRONG;
        }
        return CellStatus.MATCHED;
    }

    private static Component tr(String key, Object... arguments) {
        // Every HUD string comes from a nextstep.holo.* translation key.
        return Component.translatable("nextstep.holo." + key, arguments);
    }

    public static void renderHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!active() || minecraft.player == null || minecraft.screen != null || minecraft.options.hideGui) return;
        // Width is capped at 300 and leaves a quarter of the screen, at least 100 px, plus 16 px
        // free. For example, a 640 px GUI gives min(300, 640-160-16)=300, and a 400 px GUI gives
        // 400-100-16=284.
        int width = Math.min(300, graphics.guiWidth() - Math.max(100, graphics.guiWidth() / 4) - 16);
        int x = 8;
        int y = GuideController.INSTANCE.pinned().isEmpty() ? 8 : 59;
        Cell current = current();
        // Progress counts only non-air cells, so cleared air targets never appear in the fraction.
        int solid = (int) cells.stream().filter(cell -> !cell.kind().equals("air")).count();
        int matched = (int) cells.stream().filter(cell -> !cell.kind().equals("air") && cell.status() == CellStatus.MATCHED).count();
        String title = blueprint.title(GuideController.INSTANCE.korean());
        String progress = matched + " / " + solid;
        // Checks run in priority order: no anchor, then an unlocked preview, then everything
        // matched, then the current cell's status with its label. A MISSING cell falls through to
        // the place message.
        Component headline = anchor == null ? tr("aim")
                : !fixed ? tr("preview")
                : current == null ? tr("placed")
                : tr(switch (current.status()) {
                    case WRONG -> "wrong";
                    case UNLOADED -> "unloaded";
                    default -> "place";
                }, current.label());
        // Coordinates are shown only when the preview is locked; an unlocked preview shows a hint
        // to rotate instead.
        String detail = anchor == null ? tr("no_anchor").getString()
                : current == null ? tr("verify").getString()
                : fixed ? tr("position", current.pos().getX(), current.pos().getY(), current.pos().getZ()).getString()
                : tr("rotate_hint").getString();
        // Text beside the 22 px icon slot wraps at width-44; the control and layer lines span the
        // panel at width-16.
        List<FormattedCharSequence> headlineLines = minecraft.font.split(headline, width - 44);
        List<FormattedCharSequence> detailLines = minecraft.font.split(Component.literal(detail), width - 44);
        List<FormattedCharSequence> controlsLines = minecraft.font.split(tr(fixed ? "controls_fixed" : "controls_preview",
                NextStep.HOLO_FIX.getTranslatedKeyMessage(), NextStep.HOLO_ROTATE.getTranslatedKeyMessage(),
                NextStep.HOLO_STOP.getTranslatedKeyMessage()), width - 16);
        // As in renderCells, only non-air cells count against 128.
        List<FormattedCharSequence> layerLines = blueprint.cells().stream().filter(c -> !c.kind().equals("air")).count() > 128
                ? minecraft.font.split(tr(allLayers ? "all_layers" : "current_layer", NextStep.HOLO_LAYERS.getTranslatedKeyMessage()), width - 16)
                : List.of();
        // The headline block is at least 22 px tall so it clears the icon slot; one headline line
        // plus one detail line gives 20 px, which is raised to 22. The controls start 6 px below
        // it.
        int headlineHeight = Math.max(22, (headlineLines.size() + detailLines.size()) * 10);
        int controlsY = 24 + headlineHeight + 6;
        // Every wrapped line is 10 px tall, plus 6 px of bottom padding.
        int height = controlsY + (controlsLines.size() + layerLines.size()) * 10 + 6;
        GuideStyle.frame(graphics, x, y, width, height);
        // The title is truncated to leave room for the progress counter, drawn right-aligned on
        // the same row.
        graphics.drawString(minecraft.font, minecraft.font.plainSubstrByWidth(title, width - 82), x + 8, y + 7, GuideStyle.INK, false);
        graphics.drawString(minecraft.font, progress, x + width - 8 - minecraft.font.width(progress), y + 7, GuideStyle.MUTED, false);
        GuideStyle.slot(graphics, x + 8, y + 23, 22);
        if (current != null && !current.icon().isEmpty()) graphics.renderItem(current.icon(), x + 11, y + 26);
        int lineY = y + 24;
        for (var line : headlineLines) {
            // The headline turns amber when the current cell is WRONG.
            graphics.drawString(minecraft.font, line, x + 37, lineY, current != null && current.status() == CellStatus.WRONG ? GuideStyle.AMBER : GuideStyle.INK, false);
            lineY += 10;
        }
        for (var line : detailLines) {
            graphics.drawString(minecraft.font, line, x + 37, lineY, GuideStyle.MUTED, false);
            lineY += 10;
        }
        // Jumps to controlsY, so a short headline block still keeps the controls below the icon
        // area.
        lineY = y + controlsY;
        for (var line : controlsLines) {
            graphics.drawString(minecraft.font, line, x + 8, lineY, GuideStyle.INK, false);
            lineY += 10;
        }
        for (var line : layerLines) {
            graphics.drawString(minecraft.font, line, x + 8, lineY, GuideStyle.MUTED, false);
            lineY += 10;
        }
    }
}
