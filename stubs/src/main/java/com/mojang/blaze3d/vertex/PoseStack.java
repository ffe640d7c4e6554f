// Stand-in for blaze3d's PoseStack: the stack of GUI transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    /**
     * Scales only the pose matrix; the real PoseStack also updates a normal matrix.
     */
    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /** The current transform. */
    public Matrix4f matrix() {
        return stack.peek();
    }
}
