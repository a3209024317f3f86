// Stand-in for Minecraft's ModelManager: baked models by location, with a shared "missing" model for the rest.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }

    /** Records a baked model under its location (done by the start for the models the mod registers). */
    public void putModel(ModelResourceLocation location, BakedModel model) {
        models.put(location, model);
    }
}
