/*
 * Provides continuous chest weights, built reflectively as Epic Fight VertexWeight objects, for
 * armour cubes that ArmourModels marked as body cubes. Callers bracket each cube with begin and
 * end. begin stores a per-thread scope saying whether the cube is owned and whether its
 * transformed height overlaps the 12 to 24 band, and centre and weight read that scope. After any
 * reflection failure the feature stays off and weight returns null.
 */
package com.velrivio.starterarmor.client;

import com.velrivio.VelriVio;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Constructor;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Supplies continuous chest weights to Epic Fight's body transformer for armour body cubes. */
public final class ContinuousBodyWeights {
    /**
     * These breakpoints drive a piecewise-linear weight: HEIGHT is ascending, CHEST gives the
     * weight at each point, and the two arrays must have the same length.
     */
    private static final float[] HEIGHT =
            { 12, 13.666600F, 15.833300F, 18, 20.166600F, 22.333300F, 24 };
    private static final float[] CHEST =
            { 0, 0.230000F, 0.254000F, 0.500000F, 0.744000F, 0.770000F, 1 };
    /**
     * owned means this cube gets custom weights; blend means it overlaps the chest band and bends
     * about a fixed centre.
     */
    private record Scope(boolean owned, boolean blend) {}
    private static final ThreadLocal<Scope> SCOPE = ThreadLocal.withInitial(() -> new Scope(false, false));
    private static Constructor<?> vertexWeight;
    private static boolean failed;

    private ContinuousBodyWeights() {}

    public static void begin(PoseStack pose, ModelPart.Cube cube) {
        // Cleared first, so a cube that does not qualify never inherits the previous cube's scope.
        SCOPE.remove();
        if (!ArmourModels.needsContinuousBodyWeights(cube) || !available()) {
            return;
        }
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (ModelPart.Polygon face : cube.polygons) {
            for (ModelPart.Vertex vertex : face.vertices) {
                // The position is copied first because transformPosition writes into its argument.
                float y = pose.last().pose().transformPosition(new Vector3f(vertex.pos)).y;
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        // A cube spanning 10 to 13 blends, while one spanning 24 to 30 does not.
        SCOPE.set(new Scope(true, max > 12 && min < 24));
    }

    public static void end() {
        SCOPE.remove();
    }

    /** Cubes that reach into the chest band bend about the middle of the body. */
    public static Vec3 centre(Vec3 original) {
        return SCOPE.get().blend() ? new Vec3(0, 18, 0) : original;
    }

    /**
     * Example: y=17 lies between 15.8333 and 18, so t≈0.538 and the weight is
     * 0.254+0.538*0.246≈0.386. Values at or below 12 give 0, and values above 24 give 1.
     */
    public static float chestWeight(float y) {
        if (y <= HEIGHT[0]) return CHEST[0];
        for (int i = 1; i < HEIGHT.length; i++) {
            if (y <= HEIGHT[i]) {
                float t = (y - HEIGHT[i - 1]) / (HEIGHT[i] - HEIGHT[i - 1]);
                return CHEST[i - 1] + t * (CHEST[i] - CHEST[i - 1]);
            }
        }
        return CHEST[CHEST.length - 1];
    }

    public static Object weight(float y) {
        if (!SCOPE.get().owned() || failed) return null;
        try {
            float chest = chestWeight(y);
            // The weights are passed as chest and 1 - chest, so the pair always sums to 1.
            return vertexWeight.newInstance(y, chest, 1 - chest);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
            return null;
        }
    }

    private static boolean available() {
        if (failed) return false;
        if (vertexWeight != null) return true;
        try {
            // The class is loaded without initialising it, and only once, since the constructor is
            // then cached.
            Class<?> type = Class.forName(
                    "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer$ChestPartTransformer$VertexWeight",
                    false, ContinuousBodyWeights.class.getClassLoader());
            vertexWeight = type.getDeclaredConstructor(float.class, float.class, float.class);
            vertexWeight.setAccessible(true);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
            return false;
        }
    }

    private static void disable(Throwable failure) {
        // Nothing resets this flag, so one failure holds for the rest of the run.
        failed = true;
        SCOPE.remove();
        VelriVio.LOGGER.warn("Epic Fight body-weight correction unavailable; retaining its normal conversion", failure);
    }
}
