// Stand-in for Minecraft's ModelPart: a tree of named parts with pose, scale, visibility and baked cubes.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** Walks this part and its children, handing each cube to the visitor with its pose and path. */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (int i = 0; i < cubes.size(); i++) {
            visitor.visit(pose, path, i, cubes.get(i));
        }
        String prefix = path + "/";
        children.forEach((name, child) -> child.visit(poseStack, visitor, prefix + name));
        poseStack.popPose();
    }

    /** This part and every part below it, depth first. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        compile(poseStack.last(), buffer, packedLight, packedOverlay, colour);
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    private void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        for (Cube cube : cubes) {
            cube.compile(pose, buffer, packedLight, packedOverlay, colour);
        }
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static class Cube {
        public final Polygon[] polygons;
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        /** A box at (x, y, z) of size (w, h, d), grown on each side, with the usual box UV layout from (u, v). */
        public Cube(int u, int v, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + w;
            this.maxY = y + h;
            this.maxZ = z + d;
            float x0 = x - growX;
            float y0 = y - growY;
            float z0 = z - growZ;
            float x1 = maxX + growX;
            float y1 = maxY + growY;
            float z1 = maxZ + growZ;
            if (mirror) {
                float swap = x1;
                x1 = x0;
                x0 = swap;
            }
            // Eight corners, shared by the faces that meet there.
            Vector3f a = new Vector3f(x0, y0, z0);
            Vector3f b = new Vector3f(x1, y0, z0);
            Vector3f c = new Vector3f(x1, y1, z0);
            Vector3f e = new Vector3f(x0, y1, z0);
            Vector3f f = new Vector3f(x0, y0, z1);
            Vector3f g = new Vector3f(x1, y0, z1);
            Vector3f k = new Vector3f(x1, y1, z1);
            Vector3f m = new Vector3f(x0, y1, z1);
            float u0 = u;
            float u1 = u + d;
            float u2 = u + d + w;
            float u3 = u + d + w + w;
            float u4 = u + d + w + d;
            float u5 = u + d + w + d + w;
            float v0 = v;
            float v1 = v + d;
            float v2 = v + d + h;
            // All six faces are always built, whereas Minecraft's Cube takes a set of visible
            // faces and creates polygons only for those.
            List<Polygon> faces = new ArrayList<>(6);
            faces.add(new Polygon(new Vector3f[] {g, f, a, b}, u1, v0, u2, v1, texWidth, texHeight, mirror, 0, -1, 0));
            faces.add(new Polygon(new Vector3f[] {c, e, m, k}, u2, v1, u3, v0, texWidth, texHeight, mirror, 0, 1, 0));
            faces.add(new Polygon(new Vector3f[] {a, f, m, e}, u0, v1, u1, v2, texWidth, texHeight, mirror, -1, 0, 0));
            faces.add(new Polygon(new Vector3f[] {b, a, e, c}, u1, v1, u2, v2, texWidth, texHeight, mirror, 0, 0, -1));
            faces.add(new Polygon(new Vector3f[] {g, b, c, k}, u2, v1, u4, v2, texWidth, texHeight, mirror, 1, 0, 0));
            faces.add(new Polygon(new Vector3f[] {f, g, k, m}, u4, v1, u5, v2, texWidth, texHeight, mirror, 0, 0, 1));
            this.polygons = faces.toArray(new Polygon[0]);
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
            Vector3f normal = new Vector3f();
            Vector3f position = new Vector3f();
            for (Polygon polygon : polygons) {
                pose.transformNormal(polygon.normal, normal);
                for (Vertex vertex : polygon.vertices) {
                    pose.pose().transformPosition(vertex.pos.x / 16.0F, vertex.pos.y / 16.0F, vertex.pos.z / 16.0F,
                            position);
                    buffer.addVertex(position.x, position.y, position.z, colour, vertex.u, vertex.v,
                            packedOverlay, packedLight, normal.x, normal.y, normal.z);
                }
            }
        }
    }

    public static class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] vertices, Vector3f normal) {
            this.vertices = vertices;
            this.normal = normal;
        }

        Polygon(Vector3f[] corners, float uMin, float vMin, float uMax, float vMax, float texWidth, float texHeight,
                boolean mirror, float nx, float ny, float nz) {
            float us = 1.0F / texWidth;
            float vs = 1.0F / texHeight;
            Vertex[] out = new Vertex[] {
                    new Vertex(corners[0], uMax * us, vMin * vs),
                    new Vertex(corners[1], uMin * us, vMin * vs),
                    new Vertex(corners[2], uMin * us, vMax * vs),
                    new Vertex(corners[3], uMax * us, vMax * vs)};
            if (mirror) {
                // Mirrored faces wind the other way round and face the other x direction.
                for (int i = 0; i < out.length / 2; i++) {
                    Vertex swap = out[i];
                    out[i] = out[out.length - 1 - i];
                    out[out.length - 1 - i] = swap;
                }
                nx = -nx;
            }
            this.vertices = out;
            this.normal = new Vector3f(nx, ny, nz);
        }
    }

    public static class Vertex {
        /** Position in model pixels; shared with the other faces that meet at this corner. */
        public final Vector3f pos;
        public final float u;
        public final float v;

        public Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }
    }
}
