package com.velrivio.starterarmor.client;

/** A model part that can be switched to its fitted polygons. */
public interface FittedModelPart {
    /**
     * ArmourModels.bake casts every baked ModelPart to this and calls it.
     */
    void velrivio$starterArmor$useFittedPolygons();
}
