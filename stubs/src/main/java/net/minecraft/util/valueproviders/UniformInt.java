// Stand-in for Minecraft's UniformInt: an int range from min to max inclusive (nothing draws from it here).
package net.minecraft.util.valueproviders;

public final class UniformInt extends IntProvider {
    private UniformInt() {
    }

    public static UniformInt of(int min, int max) {
        if (max < min) throw new IllegalArgumentException("max must be >= min: " + min + ".." + max);
        return new UniformInt();
    }
}
