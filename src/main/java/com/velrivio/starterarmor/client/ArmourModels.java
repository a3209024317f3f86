/*
 * Turns one look JSON per armour set into one HumanoidModel per piece and returns the matching
 * piece to the armour renderer. modelFor maps the slot to a piece name and loads and bakes the
 * whole set into CACHE on first use. On every call it then picks the normal or slim arm layer for
 * the wearer through BINDINGS. Baking hangs bones under an armour_fit child of each vanilla joint
 * and bakes the mesh. It then edits vertices in place: it stretches sleeve and torso underlays,
 * widens leg base skin and scales each fitted layer outward by FIT_SCALE. It also records body
 * cubes, minus the cape bones, in BODY_CUBES for ContinuousBodyWeights, and the reload listener
 * empties all four static collections.
 */
package com.velrivio.starterarmor.client;

import com.velrivio.VelriVio;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Builds armour item models procedurally from the look JSON, at the vanilla armour offsets. */
public final class ArmourModels {
    private ArmourModels() {}

    /**
     * Pairs an arm's normal fitted layer with its slim one; apply leaves exactly one of the two at
     * full scale.
     */
    private record ArmFit(ModelPart normal, ModelPart slim) {}

    private record Binding(List<ArmFit> arms) {}

    /**
     * Keyed by object identity, so each baked model finds only its own arm pairs; filled by
     * bakeGeometry and read by apply.
     */
    private static final Map<HumanoidModel<?>, Binding> BINDINGS = new IdentityHashMap<>();
    /**
     * Holds each cube under a baked body joint except those inside cape bones; membership is by
     * identity, so only the exact cube instances baked here match.
     */
    private static final Set<ModelPart.Cube> BODY_CUBES =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Body bones whose cubes, and every cube below them, are taken back out of BODY_CUBES.
     */
    private static final Set<String> CAPE_BONES = Set.of("spellblade_long_olive_cape",
            "protective_cape", "sellsword_right_shoulder_cape");

    /** Scale that lifts the fitted armour layers off the body. */
    private static final float FIT_SCALE = 1.05F;

    /**
     * Maps set name to piece name to model; a set that failed holds an empty map, so every lookup
     * in it falls back.
     */
    private static final Map<String, Map<String, HumanoidModel<?>>> CACHE = new ConcurrentHashMap<>();
    /**
     * Sets whose load threw; modelFor skips them until the next reload instead of retrying.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Cached models hold geometry baked from the old resources, so all of it is dropped and
     * rebuilt on demand.
     */
    public static final ResourceManagerReloadListener RELOAD = rm -> {
        CACHE.clear();
        BINDINGS.clear();
        BODY_CUBES.clear();
        FAILED.clear();
    };

    /**
     * Without a wearer, the normal, non-slim arm layer is chosen.
     */
    public static HumanoidModel<?> modelFor(String set, EquipmentSlot slot, HumanoidModel<?> fallback) {
        return modelFor(set, slot, fallback, null);
    }

    public static HumanoidModel<?> modelFor(String set, EquipmentSlot slot, HumanoidModel<?> fallback,
                                            LivingEntity wearer) {
        // Only the four armour slots have pieces; any other slot returns fallback untouched.
        String piece = switch (slot) {
            case HEAD -> "helmet";
            case CHEST -> "chestplate";
            case LEGS -> "leggings";
            case FEET -> "boots";
            default -> null;
        };
        if (piece == null) return fallback;
        if (FAILED.contains(set)) return fallback;
        // The first request for a set loads and bakes all its pieces at once; a piece the look
        // lacks yields null and so the fallback.
        HumanoidModel<?> model = CACHE.computeIfAbsent(set, ArmourModels::load).get(piece);
        // One cached model is shared by every wearer of the set, so the arm variant is set again
        // on each call to match this wearer.
        if (model != null) apply(model, slim(wearer));
        return model != null ? model : fallback;
    }

    private static Map<String, HumanoidModel<?>> load(String set) {
        // For a set named s, this reads bk_levels:looks/s.json.
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("bk_levels", "looks/" + set + ".json");
        try (Reader r = Minecraft.getInstance().getResourceManager().openAsReader(rl)) {
            return bake(JsonParser.parseReader(r).getAsJsonObject());
        } catch (Exception e) {
            FAILED.add(set);
            VelriVio.LOGGER.error("[bk_levels] the starter armour look '{}' did not load from {}", set, rl, e);
            return new HashMap<>();
        }
    }

    /** Converts a parsed look file and switches its parts to their fitted polygons. */
    public static Map<String, HumanoidModel<?>> bake(JsonObject look) {
        // Geometry is built and baked first; the loop then switches every part of the seven
        // vanilla joints, children included, to its fitted polygons.
        Map<String, HumanoidModel<?>> models = bakeGeometry(look);
        for (HumanoidModel<?> model : models.values()) {
            // The cast through Object compiles without a check; a part that does not implement
            // FittedModelPart throws ClassCastException, which load turns into a failed set.
            Stream.of(model.head, model.hat, model.body, model.rightArm, model.leftArm,
                    model.rightLeg, model.leftLeg).flatMap(ModelPart::getAllParts)
                    .forEach(part -> ((FittedModelPart) (Object) part).velrivio$starterArmor$useFittedPolygons());
        }
        return models;
    }

    /** Converts an armour look's geometry into one model per piece. */
    public static Map<String, HumanoidModel<?>> bakeGeometry(JsonObject look) {
        Map<String, HumanoidModel<?>> out = new HashMap<>();
        // The texture array holds the atlas width and then the height, used by the layer
        // definition for UV scaling.
        JsonArray tex = look.getAsJsonArray("texture");
        int tw = tex.get(0).getAsInt();
        int th = tex.get(1).getAsInt();

        // Each entry of pieces is one armour piece, an object that maps a joint name to that
        // joint's root bones.
        for (var piece : look.getAsJsonObject("pieces").entrySet()) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            Map<String, PartDefinition> parts = new HashMap<>();
            // The vanilla joints themselves, at vanilla pivots
            parts.put("head", root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0, 0, 0)));
            parts.put("hat", root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0, 0, 0)));
            parts.put("body", root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0, 0, 0)));
            parts.put("right_arm", root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5, 2, 0)));
            parts.put("left_arm", root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5, 2, 0)));
            parts.put("right_leg", root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9f, 12, 0)));
            parts.put("left_leg", root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9f, 12, 0)));

            for (var hung : piece.getValue().getAsJsonObject().entrySet()) {
                PartDefinition on = parts.get(hung.getKey());
                if (on == null) continue; // an oddity we cannot hang is dropped, not fatal
                // Centre of each limb, about which its fitted layer is scaled.
                float cx = switch (hung.getKey()) {
                    case "right_arm" -> -1f;
                    case "left_arm" -> 1f;
                    default -> 0f;
                };
                float cy = switch (hung.getKey()) {
                    case "head", "hat" -> -4f;
                    case "right_arm", "left_arm" -> 4f;
                    default -> 6f;
                };
                // Arms get two layers, variant 0 named armour_fit and variant 1 named
                // armour_fit_slim; other joints get only armour_fit.
                boolean arm = hung.getKey().endsWith("_arm");
                for (int variant = 0; variant < (arm ? 2 : 1); variant++) {
                    boolean slim = arm && variant == 1;
                    // The slim arm is narrower, so its scaling centre sits half as far out: -0.5
                    // instead of -1 for the right arm.
                    float centreX = slim ? cx * 0.5F : cx;
                    // The offset cancels the later FIT_SCALE at the centre. For the right arm,
                    // (-1,4) gives an offset of (0.05,-0.2), and bakeClearance maps (-1,4) to
                    // (-1.05,4.2)+(0.05,-0.2)=(-1,4), so the layer grows about the limb centre.
                    PartDefinition fitted = on.addOrReplaceChild(
                            slim ? "armour_fit_slim" : "armour_fit" + (variant == 0 ? "" : "_" + variant),
                            CubeListBuilder.create(), PartPose.offset(centreX * (1 - FIT_SCALE), cy * (1 - FIT_SCALE), 0));
                    // Numbers sibling bones, so two bones with the same name still get distinct
                    // part names.
                    int n = 0;
                    for (JsonElement b : hung.getValue().getAsJsonArray()) {
                        // The prefix carries piece, joint and variant, for example
                        // chestplate_right_arm_v1_, which keeps names unique across layers;
                        // excludeCapeCubes rebuilds these names and must stay in step.
                        bone(fitted, b.getAsJsonObject(), n++,
                                piece.getKey() + "_" + hung.getKey() + "_v" + variant + "_");
                    }
                }
            }
            // From here on, vertices are edited in place on the baked cubes; the definitions above
            // are not used again.
            ModelPart baked = LayerDefinition.create(mesh, tw, th).bakeRoot();
            for (String part : piece.getValue().getAsJsonObject().keySet()) {
                // Skips the same unknown joints that the build loop dropped, since they have no
                // baked child.
                if (!parts.containsKey(part)) continue;
                // Handles whichever of armour_fit and armour_fit_1 to _3 exist. Underlays are
                // stretched before clearance so their size tests see unscaled vertices, and leg
                // skin is widened after it.
                for (int variant = 0; variant < 4; variant++) {
                    String name = "armour_fit" + (variant == 0 ? "" : "_" + variant);
                    if (baked.getChild(part).hasChild(name)) {
                        ModelPart fitted = baked.getChild(part).getChild(name);
                        extendUnderlayers(fitted, part);
                        bakeClearance(fitted);
                        fitLegBaseSkin(fitted, part);
                    }
                }
                if (baked.getChild(part).hasChild("armour_fit_slim")) {
                    ModelPart fitted = baked.getChild(part).getChild("armour_fit_slim");
                    extendUnderlayers(fitted, part);
                    // The slim layer gets its own reshaping between stretching and clearance; the
                    // flag tells it which arm it is.
                    SlimArmFit.bake(fitted, part.equals("right_arm"));
                    bakeClearance(fitted);
                }
            }
            // HumanoidModel finds its joints in the baked root by the names given above.
            HumanoidModel<LivingEntity> model = new HumanoidModel<>(baked);
            ArrayList<ArmFit> arms = new ArrayList<>();
            for (var hung : piece.getValue().getAsJsonObject().entrySet()) {
                if (!parts.containsKey(hung.getKey())) continue;
                ModelPart limb = baked.getChild(hung.getKey());
                // Only arms have a slim layer, so only arms yield an ArmFit pair.
                if (limb.hasChild("armour_fit_slim")) {
                    arms.add(new ArmFit(limb.getChild("armour_fit"), limb.getChild("armour_fit_slim")));
                }
            }
            BINDINGS.put(model, new Binding(arms));
            // All cubes under the body joint are added first, and the cape subtrees are removed
            // below, so this order matters.
            model.body.visit(new PoseStack(), (pose, path, cubeIndex, cube) ->
                    BODY_CUBES.add(cube));
            // The body's bones are walked in build order, so each index matches the suffix bone
            // gave that part.
            JsonArray bodyBones = piece.getValue().getAsJsonObject().getAsJsonArray("body");
            if (bodyBones != null) {
                ModelPart bodyFit = model.body.getChild("armour_fit");
                int index = 0;
                for (JsonElement bone : bodyBones) {
                    excludeCapeCubes(bodyFit, bone.getAsJsonObject(), index++,
                            piece.getKey() + "_body_v0_");
                }
            }
            // Starts with the normal arms at full scale, the same state modelFor sets for a wearer
            // who is not a slim player.
            apply(model, false);
            out.put(piece.getKey(), model);
        }
        return out;
    }

    /**
     * Asked for each cube by ContinuousBodyWeights.begin; true only for body cubes baked here that
     * are outside any cape bone.
     */
    public static boolean needsContinuousBodyWeights(ModelPart.Cube cube) {
        return BODY_CUBES.contains(cube);
    }

    /**
     * Rebuilds bone's part names to find each baked body bone; a name that differs from bone's
     * scheme breaks the lookup.
     */
    private static void excludeCapeCubes(ModelPart parent, JsonObject bone, int index, String prefix) {
        String name = bone.get("n").getAsString();
        ModelPart part = parent.getChild(prefix + name + "_" + index);
        // A cape bone's whole subtree is removed, so its children are not walked separately.
        if (CAPE_BONES.contains(name)) {
            part.visit(new PoseStack(), (pose, path, cubeIndex, cube) ->
                    BODY_CUBES.remove(cube));
            return;
        }
        int childIndex = 0;
        for (JsonElement child : bone.getAsJsonArray("k")) {
            excludeCapeCubes(part, child.getAsJsonObject(), childIndex++, prefix + index + "_");
        }
    }

    private static boolean slim(LivingEntity wearer) {
        // Only client players with the slim skin model count; any other entity, or null, gets the
        // normal arms.
        return wearer instanceof AbstractClientPlayer player
                && player.getSkin().model() == PlayerSkin.Model.SLIM;
    }

    private static void apply(HumanoidModel<?> model, boolean slim) {
        Binding binding = BINDINGS.get(model);
        if (binding == null) return;
        for (ArmFit arm : binding.arms()) {
            // Both scales are set outright rather than toggled, so the result depends only on slim
            // and not on the previous wearer.
            arm.normal().xScale = arm.normal().yScale = arm.normal().zScale = slim ? 0.0001F : 1.0F;
            arm.slim().xScale = arm.slim().yScale = arm.slim().zScale = slim ? 1.0F : 0.0001F;
        }
    }

    /** Lengthens sleeve and torso underlay cubes so they reach further along the limb. */
    private static void extendUnderlayers(ModelPart fitted, String bodyPart) {
        // Any name ending in arm counts, so both arms are handled; joints other than the arms and
        // body are left alone.
        boolean arm = bodyPart.endsWith("arm");
        boolean torso = bodyPart.equals("body");
        if (!arm && !torso) return;
        fitted.visit(new PoseStack(), (pose, path, index, cube) -> {
            float w = cube.maxX - cube.minX;
            float h = cube.maxY - cube.minY;
            float d = cube.maxZ - cube.minZ;
            // A sleeve is an arm cube about 4 wide and 4 deep and at least 8 tall. A core is a
            // body cube about 8 wide, 4 to 5 deep and at least 8 tall. The box size tested here
            // leaves out deformation, while the vertex range below includes it.
            boolean sleeve = arm && (w >= 3.8F && w <= 4.2F) && (d >= 3.8F && d <= 4.3F)
                    && h >= 8.0F;
            boolean core = torso && (w >= 7.8F && w <= 8.2F)
                    && (d >= 3.8F && d <= 5.2F) && h >= 8.0F;
            if (!sleeve && !core) return;
            float min = Float.POSITIVE_INFINITY;
            float max = Float.NEGATIVE_INFINITY;
            for (ModelPart.Polygon face : cube.polygons) {
                for (ModelPart.Vertex vertex : face.vertices) {
                    min = Math.min(min, vertex.pos.y);
                    max = Math.max(max, vertex.pos.y);
                }
            }
            // Stretch each end by at most 0.16, and not past the limb's reach.
            float targetMin = sleeve ? Math.max(min - 0.16F, Math.min(min, -2.16F)) : min;
            // Sleeve example: y from -2 to 10 becomes -2.16 to 10.16, and an end already beyond
            // -2.16 or 10.16 stays put. A core keeps its min and moves only its max, for example
            // from 12 to 12.16, capped at 12.2.
            float targetMax = Math.min(max + 0.16F, Math.max(max, core ? 12.2F : 10.16F));
            Set<Vector3f> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ModelPart.Polygon face : cube.polygons) {
                for (ModelPart.Vertex vertex : face.vertices) {
                    if (seen.add(vertex.pos)) {
                        // A linear remap keeps relative positions: with -2..10 becoming
                        // -2.16..10.16, y=4 maps to -2.16+6*12.32/12=4.0.
                        vertex.pos.y = targetMin + (vertex.pos.y - min)
                                * (targetMax - targetMin) / (max - min);
                    }
                }
            }
        });
    }

    /** Widens unrotated leg base-skin cubes outward by 0.1, keeping their inner edge. */
    private static void fitLegBaseSkin(ModelPart fitted, String bodyPart) {
        if (!bodyPart.equals("right_leg") && !bodyPart.equals("left_leg")) return;
        // The sign makes outward positive on both legs, since the right leg sits at negative x.
        float sign = bodyPart.equals("right_leg") ? -1 : 1;
        float outwardBias = 0.1F;
        fitted.visit(new PoseStack(), (pose, path, index, cube) -> {
            float w = cube.maxX - cube.minX;
            float h = cube.maxY - cube.minY;
            float d = cube.maxZ - cube.minZ;
            // The box fields are not changed by vertex edits, so these tests see the authored size
            // even after clearance scaling.
            if (w < 3.8F || w > 4.2F || d < 3.8F || d > 4.3F || h < 0.99F) return;
            Matrix4f matrix = pose.pose();
            // The pose's first row must be (1,0,0), so model x is local x plus m30, and widening
            // stays a pure x move; rotated cubes are skipped.
            if (Math.abs(matrix.m00() - 1.0F) > 1.0E-5F
                    || Math.abs(matrix.m10()) > 1.0E-5F || Math.abs(matrix.m20()) > 1.0E-5F) return;

            float inner = Float.POSITIVE_INFINITY;
            float outer = Float.NEGATIVE_INFINITY;
            Set<Vector3f> vertices = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ModelPart.Polygon face : cube.polygons) {
                for (ModelPart.Vertex vertex : face.vertices) vertices.add(vertex.pos);
            }
            for (Vector3f vertex : vertices) {
                // m30 is in blocks after the pose's division by 16, so it is scaled back to model
                // units to give x relative to the leg joint.
                float x = sign * (vertex.x + matrix.m30() * 16.0F);
                inner = Math.min(inner, x);
                outer = Math.max(outer, x);
            }
            // Only cubes that straddle the leg's centre line are widened.
            if (inner >= 0.0F || outer < 1.95F) return;

            // Example: inner -2.1 and outer 2.1 give a width of 4.2 that becomes 4.3; the outer
            // edge moves to 2.2 while the inner edge stays at -2.1.
            float oldWidth = outer - inner;
            float newWidth = oldWidth + outwardBias;
            for (Vector3f vertex : vertices) {
                float x = sign * (vertex.x + matrix.m30() * 16.0F);
                // Undoes the translation and sign to write the new local x back.
                vertex.x = sign * (inner + (x - inner) * newWidth / oldWidth) - matrix.m30() * 16.0F;
            }
        });
    }

    /** Scales the pivots and vertices of a fitted layer by FIT_SCALE. */
    private static void bakeClearance(ModelPart fitted) {
        // Scaling both child pivots and local vertices, with rotations kept, scales the whole
        // subtree about the fitted origin. The fitted part itself is skipped because its offset
        // holds the compensation from bakeGeometry.
        for (ModelPart part : fitted.getAllParts().toList()) {
            if (part == fitted) continue;
            PartPose old = part.getInitialPose();
            PartPose pose = PartPose.offsetAndRotation(old.x * FIT_SCALE, old.y * FIT_SCALE,
                    old.z * FIT_SCALE, old.xRot, old.yRot, old.zRot);
            // The initial pose is set as well, so the scaled pivot survives when poses are reset.
            part.setInitialPose(pose);
            part.loadPose(pose);
        }
        // Vertex positions can be shared between faces; scale each one only once.
        Set<Vector3f> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        fitted.visit(new PoseStack(), (pose, path, index, cube) -> {
            for (ModelPart.Polygon polygon : cube.polygons) {
                for (ModelPart.Vertex vertex : polygon.vertices) {
                    if (visited.add(vertex.pos)) vertex.pos.mul(FIT_SCALE);
                }
            }
        });
    }

    /** Adds one bone with its cubes and, recursively, its child bones. */
    private static void bone(PartDefinition parent, JsonObject b, int index, String prefix) {
        // A bone holds n as its name, p as its pivot, r as its rotation used directly as radians,
        // c as its cubes and k as its child bones.
        JsonArray p = b.getAsJsonArray("p");
        JsonArray r = b.getAsJsonArray("r");
        CubeListBuilder cubes = CubeListBuilder.create();
        // Each cube row has ten numbers: texture u and v, a mirror flag where non-zero mirrors,
        // origin x y z, size x y z, and a uniform deformation.
        for (JsonElement ce : b.getAsJsonArray("c")) {
            JsonArray c = ce.getAsJsonArray();
            cubes.texOffs(c.get(0).getAsInt(), c.get(1).getAsInt())
                    .mirror(c.get(2).getAsInt() != 0)
                    .addBox(c.get(3).getAsFloat(), c.get(4).getAsFloat(), c.get(5).getAsFloat(),
                            c.get(6).getAsFloat(), c.get(7).getAsFloat(), c.get(8).getAsFloat(),
                            new CubeDeformation(c.get(9).getAsFloat()));
        }
        // The part name is prefix, bone name and sibling index; children extend the prefix with
        // this bone's index, so paths stay unique at every depth.
        PartDefinition me = parent.addOrReplaceChild(prefix + b.get("n").getAsString() + "_" + index, cubes,
                PartPose.offsetAndRotation(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(),
                        r.get(0).getAsFloat(), r.get(1).getAsFloat(), r.get(2).getAsFloat()));
        int n = 0;
        for (JsonElement k : b.getAsJsonArray("k")) bone(me, k.getAsJsonObject(), n++, prefix + index + "_");
    }
}
