// Stand-in for Blaze3D's VertexConsumer: the vertex-building calls the mod makes; by default they do nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /**
     * Each of these base calls writes nothing and only returns this, whereas in Minecraft they are
     * abstract and every buffer implementation records the vertex data.
     */
    default VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setColor(int colour) {
        return setColor(colour >> 16 & 0xFF, colour >> 8 & 0xFF, colour & 0xFF, colour >>> 24);
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(normal.x, normal.y, normal.z);
    }

    default void addVertex(float x, float y, float z, int colour, float u, float v, int overlay, int light,
                           float normalX, float normalY, float normalZ) {
        addVertex(x, y, z).setColor(colour).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(normalX, normalY, normalZ);
    }
}
