// Stand-in for Minecraft's Biome: a biome entry; the mod only asks which biome (by key and tag) a position is in.
package net.minecraft.world.level.biome;

public class Biome {
}
