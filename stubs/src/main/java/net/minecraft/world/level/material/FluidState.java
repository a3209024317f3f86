// Stand-in for Minecraft's FluidState: the fluid at a position; the stand-in host has no fluids, so it is always empty.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
