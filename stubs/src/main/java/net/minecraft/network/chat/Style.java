// Stand-in for Minecraft's Style: an immutable text colour.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() {
        return color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    /**
     * This builds a style from nothing but the format's colour, so any earlier colour is lost,
     * while Minecraft's Style keeps its other settings and keeps its colour for a format like
     * bold.
     */
    public Style applyFormat(ChatFormatting format) {
        return new Style(format.getColor());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + "}";
    }
}
