/*
 * Replaces ModelPart's compile step for parts flagged as fitted. Each vertex position is read from
 * the part's cubes at draw time and posed, and its polygon's normal is transformed through the
 * given pose. Parts that were never flagged run the normal compile untouched. The flag is stored
 * per ModelPart instance, is set through the FittedModelPart interface, and nothing in this class
 * clears it.
 */
package com.velrivio.starterarmor.mixin;

import com.velrivio.starterarmor.client.FittedModelPart;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders one generated player part's fitted planes
 */
@Mixin(value = ModelPart.class, priority = 2000)
public abstract class FittedModelPartMixin implements FittedModelPart {

    @Shadow
    @Final
    private List<ModelPart.Cube> cubes;

    /**
     * Starts false on every ModelPart and becomes true only through useFittedPolygons.
     */
    @Unique
    private boolean velrivio$starterArmor$fitted;

    @Override
    public void velrivio$starterArmor$useFittedPolygons() {
        velrivio$starterArmor$fitted = true;
    }

    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void velrivio$starterArmor$renderFitted(final PoseStack.Pose pose, final VertexConsumer buffer,
            final int packedLight, final int packedOverlay, final int colour, final CallbackInfo callback) {
        if (!velrivio$starterArmor$fitted) {
            return;
        }

        // Scratch vectors are allocated once per call and overwritten for each polygon and vertex.
        final Vector3f normal = new Vector3f();
        final Vector3f position = new Vector3f();

        for (final ModelPart.Cube cube : cubes) {
            for (final ModelPart.Polygon polygon : cube.polygons) {
                // One normal per polygon is shared by all of its vertices.
                pose.transformNormal(polygon.normal, normal);
                for (final ModelPart.Vertex vertex : polygon.vertices) {
                    // Vertex positions are stored in pixels, so dividing by 16 converts them to
                    // the block units the pose matrix works in. Edits made in place to vertex.pos,
                    // as SlimArmFit does, therefore show up on the next draw.
                    pose.pose().transformPosition(vertex.pos.x / 16.0F, vertex.pos.y / 16.0F,
                            vertex.pos.z / 16.0F, position);
                    buffer.addVertex(position.x, position.y, position.z, colour, vertex.u, vertex.v,
                            packedOverlay, packedLight, normal.x, normal.y, normal.z);
                }
            }
        }

        // Cancelling skips the original compile, so the part is not also drawn a second time by
        // vanilla code.
        callback.cancel();
    }
}
