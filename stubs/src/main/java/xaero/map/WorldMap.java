// Stand-in for Xaero's World Map main class: constructed as the mod, it makes the map element render handler at client set-up.
package xaero.map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import xaero.map.element.MapElementRenderHandler;

public class WorldMap {
    /** Null until the map has loaded. */
    public static MapElementRenderHandler mapElementRenderHandler;

    /** The map loads at client set-up. */
    public WorldMap(IEventBus modBus, ModContainer container) {
        modBus.addListener(FMLClientSetupEvent.class, event -> mapElementRenderHandler = new MapElementRenderHandler());
    }
}
