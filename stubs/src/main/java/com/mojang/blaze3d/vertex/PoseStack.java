// Stand-in for Blaze3D's PoseStack: a stack of joml pose (Matrix4f) and normal (Matrix3f) matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = poses.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
            return;
        }
        // Non-uniform scale: the normal matrix takes the inverse scale, renormalised.
        float ix = 1.0F / x;
        float iy = 1.0F / y;
        float iz = 1.0F / z;
        float root = (float) Math.cbrt(ix * iy * iz);
        pose.normal.scale(root * ix, root * iy, root * iz);
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = poses.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose top = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        // Minecraft's PoseStack pops without this check, so popping its last pose there leaves the
        // stack empty.
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        /**
         * Always normalises the result, whereas Minecraft's Pose skips normalising while its
         * normals are trusted, that is, until a non-uniform scale.
         */
        public Vector3f transformNormal(Vector3f normal, Vector3f destination) {
            return this.normal.transform(normal, destination).normalize();
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f destination) {
            return transformNormal(new Vector3f(x, y, z), destination);
        }
    }
}
