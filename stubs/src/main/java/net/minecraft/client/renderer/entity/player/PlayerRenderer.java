// Stand-in for Minecraft's PlayerRenderer: owns a PlayerModel and sets its skin-layer visibility before drawing.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    private static final String[] PARTS = {"head", "hat", "body", "jacket", "right_arm", "right_sleeve",
            "left_arm", "left_sleeve", "right_leg", "right_pants", "left_leg", "left_pants"};

    private final PlayerModel<AbstractClientPlayer> model;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        // Parts get no boxes and a zero pose, so nothing is drawn, unlike the game, which bakes
        // the player layer.
        MeshDefinition mesh = new MeshDefinition();
        for (String part : PARTS) {
            mesh.getRoot().addOrReplaceChild(part, CubeListBuilder.create(), PartPose.ZERO);
        }
        this.model = new PlayerModel<>(LayerDefinition.create(mesh, 64, 64).bakeRoot(), slim);
    }

    public PlayerModel<AbstractClientPlayer> getModel() {
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Unlike the game, nothing is drawn here: only model properties are set and the name-tag
        // event is posted.
        setModelProperties(player);
        super.render(player, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Shows each outer skin layer as the player's skin settings say (the armour-layer mixin hooks its tail). */
    private void setModelProperties(AbstractClientPlayer player) {
        // The game also hides all but head and hat for spectators and sets crouching and arm
        // poses; this does not.
        model.hat.visible = player.isModelPartShown(PlayerModelPart.HAT);
        model.jacket.visible = player.isModelPartShown(PlayerModelPart.JACKET);
        model.leftSleeve.visible = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        model.rightSleeve.visible = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        model.leftPants.visible = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        model.rightPants.visible = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
    }
}
