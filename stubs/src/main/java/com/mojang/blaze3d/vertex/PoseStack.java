// Stand-in for Blaze3D's PoseStack (Minecraft is not served by any registry).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of translate-then-scale transforms: a point p maps to offset + scale * p. */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[] {0, 0, 0, 1, 1, 1});
    }

    public void pushPose() { stack.push(stack.peek().clone()); }
    public void popPose() { stack.pop(); }

    public void translate(double x, double y, double z) {
        double[] pose = stack.peek();
        pose[0] += pose[3] * x;
        pose[1] += pose[4] * y;
        pose[2] += pose[5] * z;
    }

    public void scale(float x, float y, float z) {
        double[] pose = stack.peek();
        pose[3] *= x;
        pose[4] *= y;
        pose[5] *= z;
    }

    public double[] transform(double x, double y, double z) {
        double[] pose = stack.peek();
        return new double[] {pose[0] + pose[3] * x, pose[1] + pose[4] * y, pose[2] + pose[5] * z};
    }
}
