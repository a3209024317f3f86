/*
 * Keeps the grace seat entity invisible: shouldRender always returns false, so nothing is drawn,
 * and a texture is given only because the renderer base class asks for one.
 */
package com.velrivio.client.grace;

import com.velrivio.grace.GraceSeatEntity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Renderer for the grace seat, which is never drawn. */
public class GraceSeatRenderer extends EntityRenderer<GraceSeatEntity> {

    public GraceSeatRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(GraceSeatEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return false;
    }

    @Override
    public ResourceLocation getTextureLocation(GraceSeatEntity entity) {
        // Without a namespace, parse uses the minecraft one.
        return ResourceLocation.parse("textures/misc/forcefield.png");
    }
}
