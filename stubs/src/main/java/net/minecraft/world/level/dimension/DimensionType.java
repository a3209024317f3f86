// Stand-in for Minecraft's DimensionType: a dimension's coordinate scale, build range and whether time stands still.
package net.minecraft.world.level.dimension;

public record DimensionType(double coordinateScale, int minY, int height, boolean hasFixedTime) {
    public static final DimensionType OVERWORLD = new DimensionType(1.0, -64, 384, false);
    public static final DimensionType NETHER = new DimensionType(8.0, 0, 256, true);
    public static final DimensionType END = new DimensionType(1.0, 0, 256, true);
}
