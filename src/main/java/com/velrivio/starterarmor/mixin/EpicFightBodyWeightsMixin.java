/*
 * Hooks Epic Fight's chest part transformer so that its torso vertex weights come from
 * ContinuousBodyWeights while a chest cube is baked. The HEAD hook on bakeCube hands the current
 * pose and cube to ContinuousBodyWeights.begin, and the RETURN hook calls end, so weight and
 * centre lookups run between that pair. The first Vec3 local stored in bakeCube is routed through
 * ContinuousBodyWeights.centre. getYClipWeight is cut short whenever ContinuousBodyWeights.weight
 * returns a value. @Pseudo and require = 0 let the class load and its injections be skipped when
 * the target or a matching method is absent.
 */
package com.velrivio.starterarmor.mixin;

import com.velrivio.starterarmor.client.ContinuousBodyWeights;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces Epic Fight's torso vertex weights with continuous body weights while a chest cube is baked.
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer$ChestPartTransformer",
        remap = false)
public abstract class EpicFightBodyWeightsMixin {

    @Inject(method = "bakeCube(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lyesman/epicfight/api/client/model/MeshPartDefinition;"
            + "Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;"
            + "Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer"
            + "$IndexCounter;)V",
            at = @At("HEAD"), require = 0)
    private void velrivio$starterArmor$beginWeights(final PoseStack poseStack, @Coerce final Object meshParts,
            final ModelPart.Cube cube, final List<?> vertices, final Map<?, ?> indices,
            @Coerce final Object indexCounter, final CallbackInfo callback) {
        ContinuousBodyWeights.begin(poseStack, cube);
    }

    @Inject(method = "bakeCube(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lyesman/epicfight/api/client/model/MeshPartDefinition;"
            + "Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;"
            + "Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer"
            + "$IndexCounter;)V",
            at = @At("RETURN"), require = 0)
    private void velrivio$starterArmor$endWeights(final PoseStack poseStack, @Coerce final Object meshParts,
            final ModelPart.Cube cube,  final List<?> vertices, final Map<?, ?> indices,
            @Coerce final Object indexCounter, final CallbackInfo callback) {
        ContinuousBodyWeights.end();
    }

    /**
     * ordinal = 0 picks the first Vec3 local written in bakeCube. Whatever centre returns replaces
     * the value Epic Fight stored.
     */
    @ModifyVariable(method = "bakeCube(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lyesman/epicfight/api/client/model/MeshPartDefinition;"
            + "Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;"
            + "Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer"
            + "$IndexCounter;)V",
            at = @At("STORE"), ordinal = 0, require = 0)
    private Vec3 velrivio$starterArmor$connectedBody(final Vec3 centre) {
        return ContinuousBodyWeights.centre(centre);
    }

    /**
     * The handler is static because the target method is static, which the plugin checks through
     * ACC_STATIC. The return type is Object because the weight class is nested inside Epic Fight.
     */
    @Inject(method = "getYClipWeight", at = @At("HEAD"), cancellable = true, require = 0)
    private static void velrivio$starterArmor$continuousWeights(final float y,
            final CallbackInfoReturnable<Object> callback) {
        final Object weight = ContinuousBodyWeights.weight(y);
        // A null weight leaves the callback untouched, so Epic Fight's own weight calculation
        // runs.
        if (weight != null) {
            callback.setReturnValue(weight);
        }
    }
}
