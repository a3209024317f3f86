// Stand-in for Xaero's World Map MultiTextureRenderTypeRendererProvider: the map's texture batcher, passed through untouched.
package xaero.map.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {
}
