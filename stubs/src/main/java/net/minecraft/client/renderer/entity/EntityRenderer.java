// Stand-in for Minecraft's EntityRenderer: base renderer; its render offers the name tag through RenderNameTagEvent.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** Posts the name-tag event for the entity, as the game does before drawing its tag. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getName(), this, poseStack, buffer,
                packedLight, partialTick);
        // Drawing the tag is a no-op; the event still carries what would be drawn.
        NeoForge.EVENT_BUS.post(event);
    }
}
