// Stand-in for Blaze3D's Lighting: GUI item lighting setup, a no-op without rendering.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {}

    public static void setupFor3DItems() {}
}
