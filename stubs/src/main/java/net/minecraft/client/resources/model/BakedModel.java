// Stand-in for Minecraft's BakedModel: a baked item/block model (it holds no geometry here).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
