// Stand-in for Minecraft's IntProvider: a source of ints within a range (nothing draws from it here).
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
}
