/*
 * Registers the bonfire renderer with the Xaero World Map only when that mod is present and its
 * API matches what the renderer implements. tick is called repeatedly. The first call checks for
 * the map class without initialising it, and later calls retry Bridge.register until the map's
 * render handler exists. Any error sets failed, which is never cleared, so tick and every
 * enabled() check stay off for the session. Bridge, the nested class that touches the map API
 * directly, is reached only after the presence check succeeds.
 */
package com.velrivio.client.compat;

import com.velrivio.VelriVio;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import xaero.map.WorldMap;
import xaero.map.element.MapElementRenderHandler;
import xaero.map.element.render.ElementReader;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderProvider;
import xaero.map.element.render.ElementRenderer;

public final class XaeroBonfires {
    /**
     * checked marks that the one-time presence test has run, and available records that it found
     * the class. registered stops further ticks after success, and failed is sticky once any error
     * occurs.
     */
    private static boolean checked, available, registered, failed;

    private XaeroBonfires() {}

    public static void tick() {
        if (registered || failed) return;
        if (!checked) {
            checked = true;
            // Initialisation is false, so the class is only located. If it is absent, available
            // stays false and every later tick does nothing.
            try { Class.forName("xaero.map.WorldMap", false, XaeroBonfires.class.getClassLoader()); available = true; } catch (ClassNotFoundException absent) { return; } catch (LinkageError error) { disable(error); }
        }
        if (available && !failed) {
            // register returns false while the handler is still null, which leaves registered
            // false so the next tick retries.
            try { registered = Bridge.register(); } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { disable(error); }
        }
    }

    static boolean enabled() { return !failed; }
    static void probeApi() throws ReflectiveOperationException { Bridge.probe(); }

    static void disable(Throwable error) {
        // Only the first failure is logged. Later calls just keep failed set.
        if (!failed) VelriVio.LOGGER.warn("Xaero bonfire markers disabled: incompatible map API. Bonfires still work.", error);
        failed = true;
    }

    private static final class Bridge {
        private static boolean probed;

        static boolean register() throws ReflectiveOperationException {
            // The API is probed once, before the first registration attempt.
            if (!probed) probe();
            if (WorldMap.mapElementRenderHandler == null) return false;
            WorldMap.mapElementRenderHandler.add(new XaeroBonfireRenderer());
            VelriVio.LOGGER.info("Xaero World Map bonfire markers enabled.");
            return true;
        }

        /**
         * Verifies the add method, the mapDimension field and that every abstract callback of the
         * three API base types has a concrete override. It throws NoSuchMethodException otherwise,
         * which makes tick disable the integration.
         */
        static void probe() throws ReflectiveOperationException {
            Class<?> renderer = ElementRenderer.class;
            MapElementRenderHandler.class.getMethod("add", renderer);
            ElementRenderInfo.class.getField("mapDimension");
            checkCallbacks(renderer, XaeroBonfireRenderer.class);
            checkCallbacks(ElementReader.class, XaeroBonfireRenderer.Reader.class);
            checkCallbacks(ElementRenderProvider.class, XaeroBonfireRenderer.Provider.class);
            probed = true;
        }

        private static void checkCallbacks(Class<?> api, Class<?> implementation) throws NoSuchMethodException {
            for (Method method : api.getMethods()) {
                if (!Modifier.isAbstract(method.getModifiers())) continue;
                // getMethod throws when the name and parameter types match no public method. A
                // match that is still abstract means no override exists.
                Method implemented = implementation.getMethod(method.getName(), method.getParameterTypes());
                if (Modifier.isAbstract(implemented.getModifiers())) throw new NoSuchMethodException(method.toString());
            }
        }
    }
}
