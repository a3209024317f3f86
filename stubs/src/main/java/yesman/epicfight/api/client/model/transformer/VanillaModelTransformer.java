// Stand-in for Epic Fight's VanillaModelTransformer: the chest transformer's vertex weight.
package yesman.epicfight.api.client.model.transformer;

public class VanillaModelTransformer {
    public static class ChestPartTransformer {
        static class VertexWeight {
            final float yClipCoord;
            final float chestWeight;
            final float torsoWeight;

            VertexWeight(float yClipCoord, float chestWeight, float torsoWeight) {
                this.yClipCoord = yClipCoord;
                this.chestWeight = chestWeight;
                this.torsoWeight = torsoWeight;
            }
        }
    }
}
