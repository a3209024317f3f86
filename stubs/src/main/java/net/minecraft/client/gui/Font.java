// Stand-in for Minecraft's Font: a fixed-width font (every character 6 px wide, lines 9 px high) that measures and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest prefix of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return count <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces (and inside over-long words). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String rest = word;
                while (true) {
                    int needed = line.length() == 0 ? rest.length() : line.length() + 1 + rest.length();
                    if (needed <= perLine) {
                        if (line.length() > 0) line.append(' ');
                        line.append(rest);
                        break;
                    }
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.forward(line.toString(), style));
                        line.setLength(0);
                        continue;
                    }
                    // A word longer than a whole line is cut.
                    lines.add(FormattedCharSequence.forward(rest.substring(0, perLine), style));
                    rest = rest.substring(perLine);
                }
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }

    /** The plain characters of a sequence. */
    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
