// Stand-in for Minecraft's LightTexture: the packed full-brightness light value.
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block light 15 and sky light 15, packed as (sky << 20) | (block << 4). */
    public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LightTexture() {}
}
