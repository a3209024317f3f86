/*
 * Narrows and shifts an arm model part for the slim arm shape by rewriting its vertex positions in
 * place. It walks every cube of the part and its children and moves each vertex into the part's
 * posed space. There it scales the x coordinate and adds a sideways offset, then maps the result
 * back into the same vertex.
 */
package com.velrivio.starterarmor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Rebakes a fitted arm's vertices in place, narrowing it to the slim arm width and shifting it a quarter pixel
 * sideways.
 */
final class SlimArmFit {

    private SlimArmFit() {}

    static void bake(final ModelPart fitted, final boolean right) {
        final float shift = right ? 0.25F : -0.25F;
        // Identity, not equals, decides membership: a vertex object shared by several polygons is
        // moved only once, while separate vertices that merely sit at equal coordinates are each
        // moved.
        final Set<Vector3f> baked = Collections.newSetFromMap(new IdentityHashMap<>());
        final PoseStack pose = new PoseStack();
        // Offsets by the part's own position, in pixels divided by 16, so vertices end up measured
        // relative to the part's pivot rather than its placement.
        pose.translate(-fitted.x / 16.0F, -fitted.y / 16.0F, -fitted.z / 16.0F);

        fitted.visit(pose, (entry, path, index, cube) -> {
            final Matrix4f matrix = new Matrix4f(entry.pose());
            final Matrix4f inverse = new Matrix4f(matrix).invert();
            for (final ModelPart.Polygon polygon : cube.polygons) {
                for (final ModelPart.Vertex vertex : polygon.vertices) {
                    // Shared vertex positions are moved only once
                    if (!baked.add(vertex.pos)) {
                        continue;
                    }
                    // Pixel units are converted to blocks before posing. For example, x = 2 px
                    // becomes 0.125, is scaled to 0.09375 and has 0.015625 added on the right arm,
                    // giving 0.109375, which is 1.75 px after the inverse and the multiply by 16.
                    final Vector3f position = matrix.transformPosition(new Vector3f(vertex.pos).div(16.0F));
                    position.x = position.x * 0.75F + shift / 16.0F;
                    inverse.transformPosition(position, vertex.pos).mul(16.0F);
                }
            }
        });
    }
}
