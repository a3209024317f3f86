// Stand-in for Minecraft's RenderType: a named render type with its texture; no GL state.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final RenderType CUTOUT = new RenderType("cutout", null);

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    /**
     * Each call builds a new instance with no equals, whereas the game memoizes these per texture
     * and returns the same one.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
