// Stand-in for Minecraft's Frustum: the camera view volume, which is never computed here.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
