// Stand-in for Xaero's World Map ElementRenderer: draws one kind of map element, with its context, provider and reader.
package xaero.map.element.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public abstract class ElementRenderer<E, C, R extends ElementRenderer<E, C, R>> {
    protected final C context;
    protected final ElementRenderProvider<E, C> provider;
    protected final ElementReader<E, C, R> reader;

    protected ElementRenderer(C context, ElementRenderProvider<E, C> provider, ElementReader<E, C, R> reader) {
        this.context = context;
        this.provider = provider;
        this.reader = reader;
    }

    public abstract void renderElementShadow(E element, boolean hovered, float optionalBoxScale, double optionalScale,
            double partialTicks, ElementRenderInfo info, GuiGraphics graphics, MultiBufferSource.BufferSource buffers,
            MultiTextureRenderTypeRendererProvider textures);

    /** Draws the element; false when it drew nothing. */
    public abstract boolean renderElement(E element, boolean hovered, double optionalDepth, float optionalBoxScale,
            double optionalScale, double partialTicks, ElementRenderInfo info, GuiGraphics graphics,
            MultiBufferSource.BufferSource buffers, MultiTextureRenderTypeRendererProvider textures);
}
