// Stand-in for Xaero's World Map ElementRenderLocation: where map elements are being drawn.
package xaero.map.element.render;

public enum ElementRenderLocation {
    IN_MINIMAP, WORLD_MAP
}
