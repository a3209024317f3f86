// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses, with their codes and RGB values.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3', 0x00AAAA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
