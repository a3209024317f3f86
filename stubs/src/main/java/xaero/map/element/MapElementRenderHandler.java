// Stand-in for Xaero's World Map MapElementRenderHandler: the renderers that draw elements on the map.
package xaero.map.element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xaero.map.element.render.ElementRenderer;

public class MapElementRenderHandler {
    private final List<ElementRenderer<?, ?, ?>> renderers = new ArrayList<>();

    public void add(ElementRenderer<?, ?, ?> renderer) {
        renderers.add(renderer);
    }

    public List<ElementRenderer<?, ?, ?>> getRenderers() {
        return Collections.unmodifiableList(renderers);
    }
}
