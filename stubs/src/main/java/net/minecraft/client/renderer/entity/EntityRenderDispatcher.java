// Stand-in for Minecraft's EntityRenderDispatcher: the camera orientation and the hitbox/shadow switches.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();
    private boolean renderHitBoxes;
    private boolean renderShadow = true;

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public void overrideCameraOrientation(Quaternionf orientation) {
        this.cameraOrientation = orientation;
    }

    public boolean shouldRenderHitBoxes() {
        return renderHitBoxes;
    }

    public void setRenderHitBoxes(boolean renderHitBoxes) {
        this.renderHitBoxes = renderHitBoxes;
    }

    /**
     * The flag is stored but never read here, whereas the game then skips drawing entity shadows.
     */
    public void setRenderShadow(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }
}
