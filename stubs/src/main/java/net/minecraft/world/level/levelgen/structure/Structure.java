// Stand-in for Minecraft's Structure: a structure kind, registered by id; nothing generates it on the stand-in host.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
