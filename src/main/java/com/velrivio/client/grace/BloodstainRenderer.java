package com.velrivio.client.grace;

import com.velrivio.VelriVio;
import com.velrivio.bloodstain.BloodstainEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Renders a bloodstain as a camera-facing quad that steps through the 8 vertical frames of
 * textures/entity/rune_orb.png (one frame every 3 ticks), lifted 0.3 blocks with a gentle bob
 * and drawn at full brightness.
 */
public final class BloodstainRenderer extends EntityRenderer<BloodstainEntity> {

    private static final ResourceLocation TEXTURE = VelriVio.id("textures/entity/rune_orb.png");

    public BloodstainRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(BloodstainEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(BloodstainEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Every transform here must be undone by the matching popPose before super.render, which
        // draws name tags with the caller's pose.
        poseStack.pushPose();
        // Lift the sprite by 0.3 blocks plus a gentle ±0.1-block bob.
        double bob = Math.sin((entity.tickCount + partialTicks) * 0.07D) * 0.1D;
        poseStack.translate(0.0D, 0.3D + bob, 0.0D);
        // Rotating by the camera orientation after the lift keeps the quad facing the viewer while
        // the bob stays vertical in world space.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());

        // Drawn at full brightness regardless of the surrounding light.
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Matrix4f pose = poseStack.last().pose();

        float half = 0.4F; // 0.8×0.8-block billboard
        float[] xs = {-half, -half, half, half};
        float[] ys = {-half, half, half, -half};
        float[] us = {0, 0, 1, 1};
        // Adding vs to the frame and dividing by 8 maps each quad onto one frame; frame 2 spans V
        // 0.25 to 0.375.
        float[] vs = {1, 0, 0, 1};   // V spans one frame (1/8 of the texture)
        // The frame index advances every 3 ticks and wraps after 8 frames, so one cycle lasts 24
        // ticks; tick 25 gives frame 0 again.
        int frame = (entity.tickCount / 3) % 8;
        for (int i = 0; i < 4; i++) {
            vertexConsumer.addVertex(pose, xs[i], ys[i], 0.0F)
                    .setColor(255, 255, 255, 255)
                    .setUv(us[i], (frame + vs[i]) / 8.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(poseStack.last(), 0.0F, 0.0F, 1.0F);
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
