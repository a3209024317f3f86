/*
 * Renders the bonfire block entity. A standalone baked model is drawn at full brightness one
 * eighth of a block lower than the block origin, then the flame rendering is handed to
 * GraceLightRenderer.
 */
package com.velrivio.client.grace;

import com.velrivio.VelriVio;
import com.velrivio.grace.GraceBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BonfireSwordRenderer implements BlockEntityRenderer<GraceBlockEntity> {
    public static final ModelResourceLocation SWORD_MODEL = ModelResourceLocation.standalone(VelriVio.id("block/bonfire_sword_model"));

    public BonfireSwordRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(GraceBlockEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {
        // The model is fetched from the model manager on every frame, using the standalone
        // location.
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(SWORD_MODEL);
        poseStack.pushPose();
        try {
            // The offset of -0.125 lowers the model by one eighth of a block.
            poseStack.translate(0.0, -0.125, 0.0);
            // FULL_BRIGHT replaces packedLight, so the model ignores world lighting. A white tint
            // of 1,1,1 keeps its texture colours, and both the buffer and the render type are
            // cutout.
            Minecraft.getInstance().getBlockRenderer()
                    .getModelRenderer()
                    .renderModel(poseStack.last(), buffer.getBuffer(RenderType.cutout()), null, model, 1f, 1f, 1f,
                            LightTexture.FULL_BRIGHT, packedOverlay, ModelData.EMPTY, RenderType.cutout());
        } finally {
            // Popping in finally keeps the translation out of the flame pass and later renderers,
            // even if model rendering throws.
            poseStack.popPose();
        }
        // Flames are drawn with the untranslated pose, after the model's pop.
        GraceLightRenderer.renderBonfireFlames(entity, partialTick, poseStack, buffer);
    }
}
