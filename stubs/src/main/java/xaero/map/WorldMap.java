// Stand-in for Xaero's World Map main class: holds the map element render handler once the map has set up.
package xaero.map;

import xaero.map.element.MapElementRenderHandler;

public class WorldMap {
    /** Null until the map has loaded. */
    public static MapElementRenderHandler mapElementRenderHandler;
}
