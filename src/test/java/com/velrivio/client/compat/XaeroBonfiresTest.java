package com.velrivio.client.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.velrivio.Session;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.map.WorldMap;
import xaero.map.element.MapElementRenderHandler;
import xaero.map.element.render.ElementRenderLocation;

/** Xaero's World Map declared present: the bonfires near the player become markers once the map has loaded. */
class XaeroBonfiresTest {
    static {
        System.setProperty("bk.mods", "xaeroworldmap"); // declared as the start's setting, before the game boots
    }

    @TempDir
    Path dir;

    /** One pass of the map over the renderer's provider, as Xaero's map does for a dimension. */
    static List<GlobalPos> pass(ResourceKey<Level> dimension) {
        XaeroBonfireRenderer.Context context = new XaeroBonfireRenderer.Context();
        context.dimension = dimension;
        XaeroBonfireRenderer.Provider provider = new XaeroBonfireRenderer.Provider();
        List<GlobalPos> markers = new ArrayList<>();
        provider.begin(ElementRenderLocation.WORLD_MAP, context);
        while (provider.hasNext(ElementRenderLocation.WORLD_MAP, context))
            markers.add(provider.getNext(ElementRenderLocation.WORLD_MAP, context));
        provider.end(ElementRenderLocation.WORLD_MAP, context);
        return markers;
    }

    @Test
    void theBonfiresNearThePlayerAreMarkedOnTheWorldMap() {
        try (Session s = new Session(dir)) {
            s.tick(20);
            // The map made its handler at client set-up; the markers' renderer joins it once.
            MapElementRenderHandler handler = WorldMap.mapElementRenderHandler;
            assertEquals(1, handler.getRenderers().size());
            XaeroBonfireRenderer renderer = (XaeroBonfireRenderer) handler.getRenderers().get(0);
            assertTrue(renderer.shouldRender(ElementRenderLocation.WORLD_MAP, false));
            assertFalse(renderer.shouldRender(ElementRenderLocation.IN_MINIMAP, false));

            GlobalPos grace = GlobalPos.of(Level.OVERWORLD, new BlockPos(0, 64, 0));
            assertEquals(List.of(grace), pass(Level.OVERWORLD));
            assertEquals(List.of(), pass(Level.NETHER));
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
            assertTrue(renderer.renderElement(grace, true, 0, 1f, 1, 0, null, graphics, null, null));
            assertEquals("Bonfire (0, 64, 0)", graphics.texts().get(0).text());
        }
    }
}
