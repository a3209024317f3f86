// Stand-in for Minecraft's SoundType: the named sound set of a block (no sound is played on the stand-in host).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType AMETHYST = new SoundType("amethyst");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType[" + name + "]";
    }
}
