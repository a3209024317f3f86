// Stand-in for Minecraft's ModelManager: baked models by location; nothing is baked here, so every one is the shared "missing" model.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};

    public BakedModel getModel(ModelResourceLocation location) {
        return missing;
    }
}
