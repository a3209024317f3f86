// Stand-in for Minecraft's Pack: a resource or data pack; the mod only names where a pack goes in the order.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position {
        TOP,
        BOTTOM
    }
}
