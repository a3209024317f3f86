// Stand-in for Xaero's World Map ElementRenderInfo: the state of one element render pass.
package xaero.map.element.render;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ElementRenderInfo {
    public final ElementRenderLocation location;
    /** The dimension the map shows. */
    public final ResourceKey<Level> mapDimension;

    public ElementRenderInfo(ElementRenderLocation location, ResourceKey<Level> mapDimension) {
        this.location = location;
        this.mapDimension = mapDimension;
    }
}
