// Stand-in for Minecraft's LevelRenderer (Minecraft is not served by any registry).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LevelRenderer {
    /** Buffers the box in world space: the level pose is camera-relative. */
    public static void renderLineBox(PoseStack pose, VertexConsumer buffer, AABB box, float red, float green, float blue, float alpha) {
        Vec3 camera = Minecraft.getInstance().camera().getPosition();
        double[] min = pose.transform(box.minX, box.minY, box.minZ);
        double[] max = pose.transform(box.maxX, box.maxY, box.maxZ);
        buffer.pending.add(new double[] {min[0] + camera.x, min[1] + camera.y, min[2] + camera.z,
                max[0] + camera.x, max[1] + camera.y, max[2] + camera.z, red, green, blue, alpha});
    }
}
