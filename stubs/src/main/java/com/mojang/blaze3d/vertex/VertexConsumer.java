// Stand-in for Blaze3D's VertexConsumer (Minecraft is not served by any registry).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Line boxes waiting to be drawn, each {min x, y, z, max x, y, z, red, green, blue, alpha} in world space. */
public class VertexConsumer {
    public final List<double[]> pending = new ArrayList<>();
}
