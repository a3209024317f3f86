/*
 * Adds bonfire markers to the Xaero World Map element pipeline. preRender stores the viewed map's
 * dimension in the shared Context. Provider.begin reads that dimension to pull the filtered
 * markers from ClientLevelState, and Reader turns each position into map coordinates and hit
 * boxes. renderElement then draws a small flame-like pixel icon at each marker. Any LinkageError,
 * and in renderElement any RuntimeException, calls XaeroBonfires.disable. After that, enabled() is
 * false, so shouldRender, hasNext, isHidden and renderElement all stop drawing.
 */
package com.velrivio.client.compat;

import com.velrivio.client.ClientLevelState;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.element.render.ElementReader;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;
import xaero.map.element.render.ElementRenderProvider;
import xaero.map.element.render.ElementRenderer;
import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

final class XaeroBonfireRenderer extends ElementRenderer<GlobalPos, XaeroBonfireRenderer.Context, XaeroBonfireRenderer> {
    XaeroBonfireRenderer() {
        // The Context built here is the inherited context field that preRender fills and that the
        // provider and reader callbacks read.
        super(new Context(), new Provider(), new Reader());
    }

    public int getOrder() { return 50; }
    public boolean shouldBeDimScaled() { return false; }

    public boolean shouldRender(ElementRenderLocation location, boolean shadow) {
        try {
            // Draws only on the world map and never in the shadow pass. The catch turns a runtime
            // mismatch in the map mod's classes into a permanent disable instead of a crash.
            return XaeroBonfires.enabled() && location == ElementRenderLocation.WORLD_MAP && !shadow;
        } catch (LinkageError incompatibleApi) {
            XaeroBonfires.disable(incompatibleApi);
            return false;
        }
    }

    public void preRender(ElementRenderInfo info, MultiBufferSource.BufferSource buffers, MultiTextureRenderTypeRendererProvider textures, boolean shadow) {
        try {
            // On failure the dimension becomes null, which makes BonfireMapMarkers.inDimension
            // return nothing and Reader.isHidden hide every marker.
            context.dimension = info.mapDimension;
        } catch (LinkageError incompatibleApi) {
            context.dimension = null;
            XaeroBonfires.disable(incompatibleApi);
        }
    }

    public void postRender(ElementRenderInfo info, MultiBufferSource.BufferSource buffers, MultiTextureRenderTypeRendererProvider textures, boolean shadow) { }

    @Override
    public void renderElementShadow(GlobalPos pos, boolean hovered, float optionalBoxScale, double optionalScale, double partialTicks, ElementRenderInfo info, GuiGraphics graphics, MultiBufferSource.BufferSource buffers, MultiTextureRenderTypeRendererProvider textures) { }

    @Override
    public boolean renderElement(GlobalPos pos, boolean hovered, double optionalDepth, float optionalBoxScale, double optionalScale, double partialTicks, ElementRenderInfo info, GuiGraphics graphics, MultiBufferSource.BufferSource buffers, MultiTextureRenderTypeRendererProvider textures) {
        if (!XaeroBonfires.enabled()) return false;
        // The pose is pushed here and popped in finally, so the depth translation never leaks into
        // later map elements, even when drawing throws.
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(0, 0, optionalDepth);
            // The fills are in marker-local pixels, with negative y upward. They stack a wide dark
            // base at y 3..5, narrowing orange and yellow layers, a pale core, a one-pixel column
            // up to y -7 and a short bar at y -5. Together they span x -5..5 and y -7..5.
            graphics.fill(-5, 3, 5, 5, 0xFF68442B);
            graphics.fill(-4, -1, 4, 3, 0xFFDD822A);
            graphics.fill(-2, -4, 2, 3, 0xFFFFCF62);
            graphics.fill(-1, -2, 1, 3, 0xFFFFF2BE);
            graphics.fill(0, -7, 1, 2, 0xFFF4ECD7);
            graphics.fill(-2, -5, 3, -4, 0xFFE8C986);
            // When hovered, the block coordinates are printed to the right of the icon, for
            // example "Bonfire (10, 64, -3)".
            if (hovered) graphics.drawString(Minecraft.getInstance().font, "Bonfire (" + pos.pos().getX() + ", " + pos.pos().getY() + ", " + pos.pos().getZ() + ")", 8, -4, 0xFFFFE3A0);
            graphics.flush();
            return true;
        } catch (RuntimeException | LinkageError incompatibleApi) {
            XaeroBonfires.disable(incompatibleApi);
            return false;
        } finally { graphics.pose().popPose(); }
    }

    /**
     * A mutable holder shared by the renderer, provider and reader. dimension stays null until
     * preRender runs or after it fails.
     */
    static final class Context { ResourceKey<Level> dimension; }

    static final class Provider extends ElementRenderProvider<GlobalPos, Context> {
        /**
         * Starts empty, so iteration before begin yields no markers.
         */
        private Iterator<GlobalPos> markers = List.<GlobalPos>of().iterator();
        @Override public void begin(ElementRenderLocation location, Context context) {
            // Takes a fresh filtered snapshot at the start of each pass, using the dimension
            // preRender just stored.
            markers = BonfireMapMarkers.inDimension(ClientLevelState.mappedBonfires(), context.dimension).iterator();
        }
        /**
         * Checking enabled() on each step stops the pass as soon as the integration is disabled
         * mid-iteration.
         */
        @Override public boolean hasNext(ElementRenderLocation location, Context context) { return XaeroBonfires.enabled() && markers.hasNext(); }
        @Override public GlobalPos getNext(ElementRenderLocation location, Context context) { return markers.next(); }
        /**
         * Resets to an empty iterator so the previous pass's list is not kept between frames.
         */
        @Override public void end(ElementRenderLocation location, Context context) { markers = List.<GlobalPos>of().iterator(); }
    }

    static final class Reader extends ElementReader<GlobalPos, Context, XaeroBonfireRenderer> {
        /**
         * Also hides a marker when the context dimension is null, because equals(null) is false.
         */
        @Override public boolean isHidden(GlobalPos pos, Context context) { return !XaeroBonfires.enabled() || !pos.dimension().equals(context.dimension); }
        /**
         * Adding 0.5 centres the marker on the block, so block x 10 maps to 10.5. Y uses the
         * block's own height unchanged.
         */
        @Override public double getRenderX(GlobalPos pos, Context context, float partialTicks) { return pos.pos().getX() + 0.5; }
        @Override public double getRenderZ(GlobalPos pos, Context context, float partialTicks) { return pos.pos().getZ() + 0.5; }
        @Override public double getRenderY(GlobalPos pos, Context context, float partialTicks) { return pos.pos().getY(); }
        public boolean hasYCoordinate() { return true; }
        /**
         * Both boxes run from -6 to 6 horizontally and from -8 to 6 vertically. That is one pixel
         * beyond the icon's drawn extent of x -5..5 and y -7..5.
         */
        @Override public int getInteractionBoxLeft(GlobalPos pos, Context context, float partialTicks) { return -6; }
        @Override public int getInteractionBoxRight(GlobalPos pos, Context context, float partialTicks) { return 6; }
        @Override public int getInteractionBoxTop(GlobalPos pos, Context context, float partialTicks) { return -8; }
        @Override public int getInteractionBoxBottom(GlobalPos pos, Context context, float partialTicks) { return 6; }
        @Override public int getRenderBoxLeft(GlobalPos pos, Context context, float partialTicks) { return -6; }
        @Override public int getRenderBoxRight(GlobalPos pos, Context context, float partialTicks) { return 6; }
        @Override public int getRenderBoxTop(GlobalPos pos, Context context, float partialTicks) { return -8; }
        @Override public int getRenderBoxBottom(GlobalPos pos, Context context, float partialTicks) { return 6; }
        @Override public int getLeftSideLength(GlobalPos pos, Minecraft minecraft) { return 6; }
        @Override public String getMenuName(GlobalPos pos) { return "Bonfire"; }
        @Override public String getFilterName(GlobalPos pos) { return "Bonfire"; }
        public boolean shouldScaleBoxWithOptionalScale() { return false; }
        @Override public int getMenuTextFillLeftPadding(GlobalPos pos) { return 0; }
        @Override public int getRightClickTitleBackgroundColor(GlobalPos pos) { return 0xFF68442B; }
        @Override public boolean isInteractable(ElementRenderLocation location, GlobalPos pos) { return true; }
        /**
         * Markers accept hover interaction, but right-click is reported as not valid, so no menu
         * action is offered.
         */
        @Override public boolean isRightClickValid(GlobalPos pos) { return false; }
    }
}
