// Stand-in for Blaze3D's RenderSystem: GL state calls, all no-ops since nothing is rendered.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableDepthTest() {}

    public static void depthMask(boolean flag) {}

    public static void clear(int mask, boolean checkError) {}
}
