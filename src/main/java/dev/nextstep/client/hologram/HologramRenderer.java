package dev.nextstep.client.hologram;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws the active hologram's cells as line boxes in the world once per frame, after the
 * translucent blocks, so the boxes show over water and glass.
 */
public final class HologramRenderer {
    /** A part covers 2/16 of its block on the face it sits on. */
    private static final double PLATE = 2 / 16.0;

    private HologramRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !HologramController.active()) return;
        List<HologramController.Cell> cells = HologramController.renderCells();
        if (cells.isEmpty()) return;
        HologramController.Cell current = HologramController.current();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        pose.pushPose();
        // Boxes are given in world coordinates, so the pose moves the world origin to the camera.
        pose.translate(-camera.x, -camera.y, -camera.z);
        for (HologramController.Cell cell : cells) {
            // The current cell is drawn slightly larger and opaque; the others are translucent.
            boolean marked = current != null && cell.index() == current.index();
            int rgb = switch (cell.status()) {
                case MISSING -> 0x4FA8FF;
                case MATCHED -> 0x5BD85B;
                case WRONG -> 0xFF5040;
                case UNLOADED -> 0xA0A0A0;
            };
            LevelRenderer.renderLineBox(pose, lines, box(cell, marked ? 0.04 : 0.0),
                    (rgb >> 16 & 0xFF) / 255F, (rgb >> 8 & 0xFF) / 255F, (rgb & 0xFF) / 255F, marked ? 1F : 0.55F);
        }
        pose.popPose();
        buffers.endBatch(RenderType.lines());
    }

    /**
     * The cell's block grown by margin on every side. A part with a face is a thin plate on that
     * side: for NORTH (step z -1) z spans 0 to 2/16, for SOUTH (step z +1) 14/16 to 1.
     */
    private static AABB box(HologramController.Cell cell, double margin) {
        Direction face = cell.kind().equals("part") ? cell.face() : null;
        int dx = face == null ? 0 : face.getStepX();
        int dy = face == null ? 0 : face.getStepY();
        int dz = face == null ? 0 : face.getStepZ();
        double x = cell.pos().getX();
        double y = cell.pos().getY();
        double z = cell.pos().getZ();
        return new AABB(
                x + (dx > 0 ? 1 - PLATE : 0) - margin, y + (dy > 0 ? 1 - PLATE : 0) - margin,
                z + (dz > 0 ? 1 - PLATE : 0) - margin,
                x + (dx < 0 ? PLATE : 1) + margin, y + (dy < 0 ? PLATE : 1) + margin,
                z + (dz < 0 ? PLATE : 1) + margin);
    }
}
