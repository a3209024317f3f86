/*
 * Renders a grace block entity as a flat, full-bright ember quad plus two crossed vertical planes,
 * each one unit wide and tall, centred on the block and raised an eighth of a block. The render
 * method shows the whole soul texture on the planes. The static renderBonfireFlames uses the same
 * geometry but samples one eighth of a flame strip, chosen from game time. Both share the private
 * quad helpers, which emit white, unshaded vertices through the current pose.
 */
package com.velrivio.client.grace;

import com.velrivio.VelriVio;
import com.velrivio.grace.GraceBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the ember bed and a pair of crossed, full-bright soul light planes above it.
 */
public final class GraceLightRenderer implements BlockEntityRenderer<GraceBlockEntity> {
    private static final ResourceLocation TEXTURE = VelriVio.id("textures/item/soul.png");
    private static final ResourceLocation EMBERS =
            VelriVio.id("textures/block/bonfire_embers.png");
    private static final ResourceLocation FLAMES =
            VelriVio.id("textures/block/bonfire_flame.png");
    private static final float PLANE = 0.5F;

    public GraceLightRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(GraceBlockEntity grace, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        renderEmbers(pose, buffers);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // The push and pop sit in try/finally so that the translation cannot leak into later
        // rendering if a vertex call throws.
        pose.pushPose();
        try {
            // Moves the origin to the block's horizontal centre and 0.125 up, so the planes at
            // ±0.5 span the block's width.
            pose.translate(0.5D, 0.125D, 0.5D);
            vertical(consumer, pose, 0.0F, 1.0F, false);
            vertical(consumer, pose, 0.0F, 1.0F, true);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Draws the ember bed and an eight-frame flame strip that advances one frame every
     * two game ticks.
     */
    public static void renderBonfireFlames(GraceBlockEntity grace, float partialTick,
            PoseStack pose, MultiBufferSource buffers) {
        renderEmbers(pose, buffers);
        long tick = grace.getLevel() == null ? 0L : grace.getLevel().getGameTime();
        // Each frame lasts two ticks and the cycle repeats every 16. Tick 37 gives 18 % 8 = frame
        // 2, which samples v from 0.25 to 0.375. When there is no level, the first frame is shown.
        int frame = (int) ((tick / 2L) % 8L);
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(FLAMES));
        pose.pushPose();
        try {
            pose.translate(0.5D, 0.125D, 0.5D);
            vertical(consumer, pose, frame / 8.0F, (frame + 1) / 8.0F, false);
            vertical(consumer, pose, frame / 8.0F, (frame + 1) / 8.0F, true);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Emits one upward-facing quad at height 0.1875, spanning 0.3125 to 0.6875 on x and z, with no
     * translation, so it is in block-local coordinates. Because the UVs repeat the positions, only
     * the matching middle square of the ember texture appears.
     */
    private static void renderEmbers(PoseStack pose, MultiBufferSource buffers) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(EMBERS));
        float min = 0.3125F;
        float max = 0.6875F;
        float y = 0.1875F;
        vertex(consumer, pose, min, y, min, min, min, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, min, y, max, min, max, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, max, y, max, max, max, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, max, y, min, max, min, 0.0F, 1.0F, 0.0F);
    }

    /**
     * vTop maps to the top edge at y 1 and vBottom to y 0, which keeps the texture upright.
     * longAxis selects the plane running along z at x 0 facing +x; otherwise the plane runs along
     * x at z 0 facing +z.
     */
    private static void vertical(VertexConsumer consumer, PoseStack pose, float vTop,
            float vBottom, boolean longAxis) {
        if (longAxis) {
            vertex(consumer, pose, 0.0F, 0.0F, -PLANE, 0.0F, vBottom, 1.0F, 0.0F, 0.0F);
            vertex(consumer, pose, 0.0F, 1.0F, -PLANE, 0.0F, vTop, 1.0F, 0.0F, 0.0F);
            vertex(consumer, pose, 0.0F, 1.0F, PLANE, 1.0F, vTop, 1.0F, 0.0F, 0.0F);
            vertex(consumer, pose, 0.0F, 0.0F, PLANE, 1.0F, vBottom, 1.0F, 0.0F, 0.0F);
        } else {
            vertex(consumer, pose, -PLANE, 0.0F, 0.0F, 0.0F, vBottom, 0.0F, 0.0F, 1.0F);
            vertex(consumer, pose, -PLANE, 1.0F, 0.0F, 0.0F, vTop, 0.0F, 0.0F, 1.0F);
            vertex(consumer, pose, PLANE, 1.0F, 0.0F, 1.0F, vTop, 0.0F, 0.0F, 1.0F);
            vertex(consumer, pose, PLANE, 0.0F, 0.0F, 1.0F, vBottom, 0.0F, 0.0F, 1.0F);
        }
    }

    private static void vertex(VertexConsumer consumer, PoseStack pose, float x, float y, float z,
            float u, float v, float nx, float ny, float nz) {
        // The fixed white colour, absent overlay and FULL_BRIGHT light ignore the packedLight
        // passed to render, so the quads glow regardless of surroundings.
        consumer.addVertex(pose.last().pose(), x, y, z).setColor(255, 255, 255, 255)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose.last(), nx, ny, nz);
    }
}
